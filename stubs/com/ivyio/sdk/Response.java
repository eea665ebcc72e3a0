package com.ivyio.sdk;

/** Stand-in for the Ivy native SDK's reply holder: the raw text of a command's or CGI's reply. */
public class Response {
    public String resp;
}
