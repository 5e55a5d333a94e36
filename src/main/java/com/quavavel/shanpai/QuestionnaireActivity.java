/*
 * Reuses the test-paper intro screen for the Questionnaire module and its title.
 */
package com.quavavel.shanpai;

/**
 * 问卷介绍页：与答题相同，模块为 Questionnaire
 */
public class QuestionnaireActivity extends AnswerActivity {
	{
		module = "Questionnaire";
		name = "问卷";
	}
}
