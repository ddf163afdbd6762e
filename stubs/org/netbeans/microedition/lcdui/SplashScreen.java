/*
 * Stand-in for the SplashScreen of NetBeans' MIDP component library, which no package registry
 * serves. Written from Hita's calls only: a Canvas that paints an image and a text and, once its
 * timeout has passed while it is shown or a key is pressed on it, hands DISMISS_COMMAND to its
 * CommandListener.
 */
package org.netbeans.microedition.lcdui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas {

    public static final Command DISMISS_COMMAND = new Command("Dismiss", Command.OK, 0);

    private Image image;
    private String text;
    private int timeout;
    private CommandListener listener;
    private Timer timer;
    private boolean dismissed;

    public SplashScreen(Display display) {
    }

    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        this.listener = listener;
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        if (image != null) {
            g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (text != null) {
            g.setColor(0x000000);
            g.drawString(text, width / 2, height / 2 + 4, Graphics.HCENTER | Graphics.TOP);
        }
    }

    protected synchronized void showNotify() {
        dismissed = false;
        if (timeout > 0) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                public void run() {
                    dismiss();
                }
            }, timeout);
        }
    }

    protected synchronized void hideNotify() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    protected void keyPressed(int keyCode) {
        dismiss();
    }

    private void dismiss() {
        synchronized (this) {
            if (dismissed) {
                return;
            }
            dismissed = true;
        }
        if (listener != null) {
            listener.commandAction(DISMISS_COMMAND, this);
        }
    }
}
