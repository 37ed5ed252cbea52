/*
 * Version strings for the API, the core and the database, held as plain fields.
 */
package com.ralnevio.documentreader.api.results;

public class DocReaderVersion {
    public String api;
    public String core;
    public String database;
}
