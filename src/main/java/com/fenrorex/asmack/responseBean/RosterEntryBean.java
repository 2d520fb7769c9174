package com.fenrorex.asmack.responseBean;

/**
 * Named by IMServer, which nothing implements yet.
 */
public class RosterEntryBean {

}
