/*
 * Carries no fields or methods; its type alone is the message.
 */
package com.melderia.doctoronline.bean;

public class LoginEvent {
}
