package com.dranomex.leader.biot.utils;

/**
 * Pager adapter type of the meeting screens. SurveyActivity only declares a field of it.
 */
public class MeetViewPagerAdapter {
}
