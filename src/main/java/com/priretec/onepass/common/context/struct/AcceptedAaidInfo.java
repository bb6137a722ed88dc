package com.priretec.onepass.common.context.struct;

public class AcceptedAaidInfo
{
    /**
     * Stays null until setAaid() is called; nothing checks its form.
     */
    private String aaid;
    
    public String getAaid() {
        return this.aaid;
    }
    
    public void setAaid(final String aaid) {
        this.aaid = aaid;
    }
}
