package com.dranomex.leader.biot;

/**
 * The FAQ screen the main menu opens with extra "type_id". Only the class the menu starts is
 * written so far; the FAQ list is still to come.
 */
public class HelpActivity extends LocalizedActivity {
}
