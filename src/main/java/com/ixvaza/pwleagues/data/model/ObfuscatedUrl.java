/*
 * Result model carrying one URL string, null until assigned.
 */
package com.ixvaza.pwleagues.data.model;

public class ObfuscatedUrl extends ModelResult {
    
    public String obfuscatedUrl;

}
