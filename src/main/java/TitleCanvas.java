/*
 * Draws the title screen from images unpacked at construction from one resource, plus a high score
 * band and two painted soft key labels. It maps the two soft keys to the game menu and exit. The
 * resource holds an image count, then one int size per image, then the image bytes back to back.
 * releaseLogoImage drops the main image to free memory.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** TitleCanvas is the title screen showing the title images, the soft key
 * labels and the high score.
 */
public class TitleCanvas extends FullCanvas {
    private final KikiKaikai game;
    private int width, height;
    private Image mainImage = null;
    private Image subtitleImage = null;
    private Image footerImage = null;
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    private String label;

    public TitleCanvas(KikiKaikai g) {
        game = g;
        width = getWidth();
        height = getHeight();
        InputStream input = null;
        try {
            // Every image is decoded from this one 3000-byte buffer, so each stored size must be
            // at most 3000. A larger size makes readFully throw, and loading stops at that image.
            byte buffer[] = new byte[3000];
            // open as binary file
            input = this.getClass().getResourceAsStream("/title.dat");
            DataInputStream dis = new DataInputStream(input);

            //read image count
            int imageCount = dis.readInt();

            // read size of every image
            int[] imageSize = new int[imageCount];
            for (int i = 0; i < imageCount; i++) {
                imageSize[i] = dis.readInt();
            }
            // read all png images into buffer
            for (int i = 0; i < imageCount; i++) {
                dis.readFully(buffer, 0, imageSize[i]);
                // Index 0 is the subtitle and 1 the footer. Every later index overwrites
                // mainImage, so with more than three entries the last one wins.
                if (i == 0) {
                    subtitleImage = Image.createImage(buffer, 0, imageSize[i]);
                } else if (i == 1) {
                    footerImage = Image.createImage(buffer, 0, imageSize[i]);
                } else {
                    mainImage = Image.createImage(buffer, 0, imageSize[i]);
                }
                System.gc();
            }
        } catch (Exception e) {
            // Any read or decode failure is only logged. Images decoded before it stay set, and
            // the rest remain null.
            System.out.println("Fail to load the images");
        } finally {
            try {
                if (input != null)
                    input.close();
            } catch (Exception e) {
            }
        }
    }

    public final void releaseLogoImage() {
        mainImage = null;
        System.gc();
    }

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);

        g.drawImage(mainImage, width / 2 - mainImage.getWidth() / 2, 0,
                Graphics.TOP | Graphics.LEFT);
        g.drawImage(subtitleImage, width / 2 - subtitleImage.getWidth() / 2,
                mainImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        // Measured with the Graphics' current font before setFont below, so soft key height and
        // label widths use that font, not the small monospace one.
        int softkeyHeight = g.getFont().getHeight();
        // The footer's y uses a fixed 128, not height. For example, a 13-pixel soft key font and a
        // 20-pixel footer give 128 - 13 - 20 - 2 = 93.
        g.drawImage(footerImage, width / 2 - footerImage.getWidth() / 2,
                (128 - softkeyHeight - footerImage.getHeight() - 2), Graphics.TOP | Graphics.LEFT);

        g.setColor(0xffffff);
        // Paint softkeys area.
        g.fillRect(0, (height - softkeyHeight), width, height);
        g.setColor(0x000000);
        // 第一个softkey标题/命令
        label = "菜单";
        g.drawString(label, 2, (height - softkeyHeight), Graphics.TOP | Graphics.LEFT);
        // 第二个softkey标题/命令
        label = "退出";
        int labelWidth = g.getFont().stringWidth(label);
        g.drawString(label, width - labelWidth - 2, (height - softkeyHeight),
                Graphics.TOP | Graphics.LEFT);

        g.setFont(font);

        g.setColor(0xffffff);
        int barY = 93;
        label = "高分记录:" + game.getHighScore();
        // x,y is the position of the top left corner of the first pixel
        //  which will be drawn by this method
        g.drawString(label, width / 2 - font.stringWidth(label) / 2,
                (barY - font.getHeight() / 2), Graphics.TOP | Graphics.LEFT);

        int tmpY;
        g.setColor(0xffffff);
        // The lines bracket the score text centred on barY. With a 10-pixel font the text starts
        // at 88, the upper line sits at 93 - 5 - 3 = 85 and the lower at 93 + 5 + 2 = 100.
        tmpY = barY - font.getHeight() / 2 - 3;
        g.drawLine(0, tmpY, 128, tmpY);

        tmpY = barY + font.getHeight() / 2 + 2;
        g.drawLine(0, tmpY, 128, tmpY);
    }

    public final void keyPressed(int keyCode) {
        // Any other key code is ignored.
        switch (keyCode) {
        // right softkey
        case -7:
            game.exitApp();
            break;
        // left softkey
        case -6:
            game.showGameMenu();
            break;
        }
    }

}
