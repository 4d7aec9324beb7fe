package com.ixvaza.pwleagues.service.utils;

import java.util.ArrayList;

/**
 * Creates lists without repeating their element type.
 */
public class Lists {

	public static <E> ArrayList<E> newArrayList() {
		return new ArrayList<E>();
	}
}
