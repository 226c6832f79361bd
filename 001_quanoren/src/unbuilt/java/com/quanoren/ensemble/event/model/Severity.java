package com.quanoren.ensemble.event.model;

@Deprecated
public enum Severity {
    INFO, SEVERE, WARNING;

    public static Severity instance(String sev){
        return Severity.valueOf(sev.toUpperCase());
    }
}
