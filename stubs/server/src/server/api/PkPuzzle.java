// Stand-in for the app's backend: the sliding-puzzle PK game (module Puzzle, table "puzzle").
package server.api;

import server.Req;

import java.util.Map;
import java.util.Random;

/**
 * A round: the same scrambled 3x3 board ("0" the gap) for both; the moves (the cells tapped, each
 * next to the gap) must leave "123456780". Fewer moves score higher; an unsolved round scores 0.
 */
public class PkPuzzle extends PkGame {
	static final String SOLVED = "123456780";

	PkPuzzle() {
		super("Puzzle");
	}

	void setup(Req r, Map<String, Object> g) {
		g.put("board", scramble());
	}

	/** A board 30 random slides away from the solved one (so it can be solved), never the solved one. */
	static String scramble() {
		String b = SOLVED;
		Random random = new Random();
		for (int k = 0; k < 30 || b.equals(SOLVED);) {
			String next = slide(b, random.nextInt(9));
			k += next.equals(b) ? 0 : 1;
			b = next;
		}
		return b;
	}

	/** The board after tapping cell i: the tile moves into the gap when next to it, else it stays. */
	static String slide(String b, int i) {
		int z = b.indexOf('0');
		if (!(Math.abs(z - i) == 3 || Math.abs(z - i) == 1 && z / 3 == i / 3))
			return b;
		char[] c = b.toCharArray();
		c[z] = c[i];
		c[i] = '0';
		return new String(c);
	}

	String form(Req r, Map<String, Object> g, String action) {
		return "<div id=\"b\"></div><p>步数：<span id=\"n\">0</span></p><script>var b=\"" + g.get("board")
				+ "\".split(\"\"),m=[];function d(){var h=\"\";for(var i=0;i<9;i++)h+=\"<button style='width:30%;height:60px' onclick='c(\"+i+\")'>\"+(b[i]==\"0\"?\"\":b[i])+\"</button>\"+(i%3==2?\"<br/>\":\"\");"
				+ "document.getElementById(\"b\").innerHTML=h;document.getElementById(\"n\").innerHTML=m.length;}"
				+ "function c(i){var z=b.indexOf(\"0\");if(Math.abs(z-i)==3||Math.abs(z-i)==1&&Math.floor(z/3)==Math.floor(i/3)){b[z]=b[i];b[i]=\"0\";m.push(i);d();"
				+ "if(b.join(\"\")==\"" + SOLVED + "\")location=\"" + action + "?moves=\"+m.join(\",\");}}d();</script>";
	}

	String move(Req r) {
		return r.get("moves", "");
	}

	/** Moves replayed from the board: solved in n moves scores 1000 - n. */
	int score(Req r, Map<String, Object> g, String move) {
		String b = (String) g.get("board");
		if (move.isEmpty())
			return 0;
		String[] cells = move.split(",");
		for (String cell : cells) {
			String next = slide(b, Integer.parseInt(cell.trim()));
			if (next.equals(b))
				return 0;
			b = next;
		}
		return b.equals(SOLVED) ? 1000 - cells.length : 0;
	}

	String desc(Req r, Map<String, Object> g, String move) {
		int s = score(r, g, move);
		return s == 0 ? "未完成" : (1000 - s) + "步完成";
	}
}
