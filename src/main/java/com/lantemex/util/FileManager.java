/*
 * Builds the files folder path; only the SD-card case ends in a slash.
 */
package com.lantemex.util;

public class FileManager {

	public static String getSaveFilePath(){
		return CommonUtil.hasSDCard() ? CommonUtil.getRootFilePath() + "ShanPai/files/" : CommonUtil.getRootFilePath() + "ShanPai/files";
	}
}
