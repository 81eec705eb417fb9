/*
 * Holds one playlist entry as M3uParser builds it: a display name, eight string values taken from
 * the entry title, the links lists, and a UI flag. M3uParser fills the fields through the setters
 * while parsing. ChannelAdapter then reads the name and links and toggles expanded. Nothing checks
 * the values, so any field stays null until its setter runs.
 */
package com.renvato.forall;

import java.util.List;

/**
 * Mutable record for one parsed entry. ChannelAdapter shows a row's sub item only while expanded
 * is true.
 */
public class Channel  {
    /**
     * Text before the first "@" of the title, with newlines removed. ChannelAdapter shows it as
     * the row title and searches it lowercased.
     */
    private String name;
    /**
     * Starts false, so every row starts collapsed.
     */
    private boolean expanded;
    /**
     * Filled from "@"-fields 1 and 3 to 9 of the entry title; field 2 goes into links instead.
     */
    private String userAgent,origin,referer,header1,header2,header3,header4,header5;
    /**
     * Public as well as reachable through setLinks and getLinks. Each inner list that M3uParser
     * adds holds one entry's field 2.
     */
    public List<List<String>> links;



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLinks(List<List<String>> links) {
        this.links = links;
    }

    public List<List<String>> getLinks() {
        return links;
    }


    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }


    public void setHeader1(String header1) {
        this.header1 = header1;
    }

    public String getHeader1() {
        return header1;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOrigin() {
        return  origin;
    }

    public void setHeader2(String header2) {
        this.header2 = header2;
    }

    public String getHeader2() {
        return header2;
    }


    public void setReferer (String referer) {
        this.referer = referer;
    }

    public String getReferer () {
        return referer;
    }

    public void setHeader3 (String header3) {
        this.header3 = header3;
    }

    public String getHeader3 () {
        return header3;
    }


    public void setHeader4 (String header4) {
        this.header4 = header4;
    }

    public String getHeader4 () {
        return header4;
    }


    public void setHeader5 (String header5) {
        this.header5 = header5;
    }

    public String getHeader5 () {
        return header5;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

}
