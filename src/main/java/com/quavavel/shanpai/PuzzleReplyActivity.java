/*
 * Reuses the challenge reply screen for the Puzzle module, its title and its layout.
 */
package com.quavavel.shanpai;

/**
 * 接招（拼图）：与猜图接招相同，模块为 Puzzle
 */
public class PuzzleReplyActivity extends GuessPicReplyActivity {
	{
		module = "Puzzle";
		name = "拼图";
		layout = R.layout.activity_invitepuzzle;
	}
}
