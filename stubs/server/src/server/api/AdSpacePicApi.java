// Stand-in for the app's backend: module AdSpacePic (the PK hub's ad space, table "adspacepic"), served as the home banners are.
package server.api;

public class AdSpacePicApi extends ActivityPageApi {
	{
		table = "adspacepic";
	}
}
