/*
 * Where an action may be used: as the output of a workflow or as a stage of a pipeline.
 */
package com.quanoren.ensemble.sdk.action;

public enum ActionType {
    OUTPUT, STAGE;
}
