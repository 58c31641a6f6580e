/*
 * Has no fields or methods; an instance conveys only its type.
 */
package com.melderia.doctoronline.bean;

public class InfomationEvent {
}
