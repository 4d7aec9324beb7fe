// Stand-in for the SmartAdServer SDK's SASAdElement (not served): a delivered ad, which never comes here.
package com.smartadserver.android.library.model;

public class SASAdElement {
}
