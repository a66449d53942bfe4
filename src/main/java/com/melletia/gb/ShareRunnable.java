/*
 * When run, passes a stored package name and message to shareIntentMessage on the shared
 * MessengerAppHelper instance.
 */
package com.melletia.gb;

class ShareRunnable implements Runnable
{
    private String _package = "";
    private String _message = "";

    public ShareRunnable(String packageName, String message) {
        super();
        _package = packageName;
        _message = message;
    }

    public void run() {
        MessengerAppHelper.getInstance().shareIntentMessage(_package, _message);
    }
}
