/*
 * Empty class with no members; only its type carries meaning.
 */
package com.melderia.doctoronline.bean;

public class ProfileEvent {
}
