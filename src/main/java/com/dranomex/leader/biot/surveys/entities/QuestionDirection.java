/*
 * Two constants in lower case, so name() and valueOf() use "forward" and "backward".
 */
package com.dranomex.leader.biot.surveys.entities;

public enum QuestionDirection {
    forward,
    backward
}
