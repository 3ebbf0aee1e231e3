/*
 * Receives a sign-in outcome: a Social constant with its user, or the exception.
 */
package org.ta.easy.utils.auth;

public interface OnSocialAuthListener {
    void onSuccess(String social, Social.User user);

    void onError(Exception e);
}
