// Stand-in for ZBar's decoded symbol.
package net.sourceforge.zbar;

public class Symbol {
	private String data;

	Symbol(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
