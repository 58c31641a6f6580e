/*
 * No fields or methods; an instance signals only through its type.
 */
package com.melderia.doctoronline.bean;

public class OutLoginEvent {
}
