/*
 * Runs a game's startup splash and its activation and exit dialogs as static screens. The
 * constructor loads every splash resource, then paint dispatches on state: a short black fade, a
 * sound prompt that waits for onKeyAction, and a scripted logo animation that draws one script row
 * per paint and finally frees its images and switches the canvas to scene 2. The activation dialog
 * is painted by paintMessageDialog and driven by handleDialogKey, whose worker thread makes an
 * HTTP request, parses the reply and stores the result in a record store. All state lives in
 * static fields shared by the painting code, the key handlers and that worker thread.
 */
package unnamed;

import game.CMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class ActivationScreen {

  /**
   * Opened through CMIDlet.instance.platformRequest when handleDialogChoice gets a confirming
   * code.
   */
  public static String portalUrl;
  /**
   * Splash phase read by paint: 0 fade, 1 sound prompt, 2 logo animation; onKeyAction moves it
   * from 1 to 2.
   */
  public static int state = 0;
  /**
   * Row of script drawn next; paintAnimation increments it on every paint and releaseImages resets
   * it to zero.
   */
  public static int frame = 0;
  private static Image bgImage;
  private static Image[] logoImages;
  private static Image splashImage;
  private static Image soundAskImage;
  private static Image starImage;
  private static Image logo51Image;
  private static Image logo52Image;
  private static int logoIndex;
  /**
   * Vertical bases: logoBaseY is added to 100 for whole logo images, logoSmallY to 72 or 73 for
   * the two split-logo pieces.
   */
  private static int logoBaseY;
  private static int logoSmallY;
  private static int frameDelay = 40;
  /**
   * Centre x of the three logo columns; loadImages replaces these with 49, half the view width and
   * 190.
   */
  public static int[] columnX = new int[] { 35, 88, 140 };
  /**
   * Vertical offsets for whole logo frames; offsets[2] also marks the frames in which
   * paintAnimation pauses.
   */
  public static int[] offsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };
  /**
   * For image 5 these values act as selectors: deltas[0] draws logo51Image, deltas[1]
   * logoImages[5], deltas[2] logo52Image, and deltas[3] (0) matches no branch, leaving the column
   * empty for that row.
   */
  public static int[] deltas = new int[] { 18, 15, -2, 0 };

  // Each row is one animation frame: three (image index, y offset) pairs, one per column,
  // followed by the frame delay; an image index of -1 hides the column, 5 selects the split logo.
  public static int[][] script = new int[][] { { 2, offsets[6], 0, offsets[6], 1, offsets[6], 500 },
      { 2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay }, { 2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay }, { 2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2 },
      { -1, deltas[0], -1, deltas[0], -1, deltas[0], frameDelay }, { -1, deltas[0], 5, deltas[0], -1, deltas[0], frameDelay },
      { -1, deltas[0], 5, deltas[1], -1, deltas[0], frameDelay }, { -1, deltas[0], 5, deltas[2], -1, deltas[0], frameDelay },
      { -1, deltas[0], 5, deltas[3], -1, deltas[0], frameDelay }, { -1, deltas[0], 5, deltas[0], -1, deltas[0], frameDelay },
      { -1, deltas[0], 5, deltas[1], 5, deltas[0], frameDelay, 1 },
      { -1, deltas[0], 5, deltas[2], 5, deltas[1], frameDelay },
      { 5, deltas[0], 5, deltas[3], 5, deltas[2], frameDelay },
      { 5, deltas[1], 5, deltas[0], 5, deltas[3], frameDelay },
      { 5, deltas[2], 5, deltas[1], 5, deltas[0], frameDelay },
      { 5, deltas[3], 5, deltas[2], 5, deltas[1], frameDelay },
      { 5, deltas[0], 5, deltas[3], 5, deltas[2], frameDelay },
      { 5, deltas[1], 5, deltas[0], 5, deltas[3], frameDelay },
      { 5, deltas[2], 2, offsets[0], 5, deltas[0], frameDelay },
      { 5, deltas[3], 2, offsets[1], 5, deltas[1], frameDelay },
      { 5, deltas[0], 2, offsets[2], 5, deltas[2], frameDelay },
      { 5, deltas[1], 2, offsets[3], 5, deltas[3], frameDelay },
      { 5, deltas[2], 2, offsets[4], 5, deltas[0], frameDelay },
      { 5, deltas[3], 2, offsets[5], 5, deltas[1], frameDelay },
      { 3, offsets[0], 2, offsets[6], 5, deltas[2], frameDelay },
      { 3, offsets[1], 2, offsets[6], 5, deltas[3], frameDelay },
      { 3, offsets[2], 2, offsets[6], 5, deltas[0], frameDelay },
      { 3, offsets[3], 2, offsets[6], 5, deltas[1], frameDelay },
      { 3, offsets[4], 2, offsets[6], 5, deltas[2], frameDelay },
      { 3, offsets[5], 2, offsets[6], 5, deltas[3], frameDelay },
      { 4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay },
      { 4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay },
      { 4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay },
      { 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 } };
  /**
   * Paints spent in state 0; after ten, paintFade moves state to 1.
   */
  public static int fadeTicks = 0;
  public static Image moreGameImage = null;
  /**
   * Set when the plain exit dialog gets code 7; switches both paintExitDialog and
   * handleDialogChoice to the portal page.
   */
  public static boolean moreGameShown = false;
  /**
   * Activation dialog text, with '&' or '|' forcing line breaks; null hides the text and the
   * button labels.
   */
  public static String message = null;
  public static int dialogWidth = 210;
  public static int dialogHeight = 250;
  /**
   * Top-left corner of the dialog, recomputed on every paint so handlePointer hit-tests the
   * position last drawn.
   */
  public static int dialogX;
  public static int dialogY;
  public static final int lineHeight = ScreenInfo.fontSize;
  /**
   * Vertical shift of the dialog text, between 0 and -scrollRange.
   */
  public static int scrollOffset = 0;
  /**
   * How far the wrapped text overflows its box, recomputed after each paint; zero or less means no
   * scrolling.
   */
  public static int scrollRange = 0;
  private static String[] buttonLabels = new String[] { "\u786e\u5b9a", "\u8fd4\u56de" };
  public static Image borderImage;
  /**
   * Body of the last 200 response, kept for field parsing.
   */
  private static String response;
  public static String defaultMessage = "";
  /**
   * Starts empty; requestActivation opens it exactly as given.
   */
  public static String activationUrl = "";
  /**
   * True when the server's status field equals "1301"; the worker thread then treats the
   * activation as successful and shows msgFree.
   */
  private static boolean registered = false;
  /**
   * Written to the record store by saveActivationRecord as a single boolean.
   */
  public static boolean activated = false;
  /**
   * True while the confirm page of the activation dialog is open; the worker thread clears it when
   * the request ends.
   */
  public static boolean dialogActive = false;
  public static boolean activationOk = false;
  /**
   * True after a failed request: the dialog then offers to reopen the confirm page or leave.
   */
  public static boolean promptShown = false;
  /**
   * True while the worker thread waits on the network; keys are ignored and no button labels are
   * drawn meanwhile.
   */
  public static boolean requesting = false;
  public static String msgCharged = "\u6e38\u620f\u6fc0\u6d3b\u6210\u529f\uff0c\u5df2\u6263\u8d396\u5143\uff01";
  public static String msgFree = "\u6e38\u620f\u6fc0\u6d3b\u6210\u529f\uff0c\u672c\u6b21\u6fc0\u6d3b\u514d\u8d39\uff0c\u611f\u8c22\u60a8\u7684\u652f\u6301\uff01\uff01";
  public static String msgFailed = "\u6e38\u620f\u6fc0\u6d3b\u5931\u8d25\uff01\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e\u540e\u5c1d\u8bd5\u91cd\u65b0\u6fc0\u6d3b\uff01";
  private static String recordName = "ACTIVE";
  private static Player splashSound = null;

  /**
   * Constructing an instance is what loads the splash images and sound, so it must happen before
   * paint runs in any splash state.
   */
  public ActivationScreen() {
    portalUrl = "http://portal.example/gamecms/go/jpgd";
    loadImages();
  }

  /**
   * States other than 0 to 2 draw nothing.
   */
  public static final void paint(Graphics graphics) {
    switch (state) {
      case 0:
        paintFade(graphics);
        return;

      case 1:
        paintSoundAsk(graphics);
        break;

      case 2:
        paintSplash(graphics);
        break;
    }
  }

  /**
   * Only the absolute value of the code is tested. In the sound prompt, code 6 turns sound on,
   * starts the jingle and goes to the animation; code 7 goes on with sound off; other states
   * ignore keys.
   */
  public static final void onKeyAction(int code) {
    int action = Math.abs(code);
    Input.clear();
    GameCanvas.lastKey = 0;
    if (state == 1) {
      if (action == 6) {
        Sound.enabled = true;
        playSound();
        state = 2;
      }
      if (action == 7) {
        Sound.enabled = false;
        state = 2;
      }
    }
  }

  /**
   * Any failing resource stops the rest of the loading, leaving later images, the column positions
   * and logo bases unset; the stack trace is only printed. loadSound runs inside the same try
   * after the first two images.
   */
  public void loadImages() {
    try {
      logoImages = new Image[6];
      splashImage = Image.createImage("/bin/sp/gamelogo.png");
      starImage = Image.createImage("/bin/sp/star.png");
      loadSound();

      soundAskImage = Image.createImage("/bin/sp/soundAsk.png");
      // Six logo frames, logo0.png to logo5.png; script image indices 0 to 5 index this array.
      for (int i = 0; i < logoImages.length; i++) {
        logoImages[i] = Image.createImage("/bin/sp/logo" + i + ".png");
      }

      bgImage = Image.createImage("/bin/sp/bg.png");
      logo51Image = Image.createImage("/bin/sp/logo51.png");
      logo52Image = Image.createImage("/bin/sp/logo52.png");
      columnX[0] = 49;
      columnX[1] = ScreenInfo.viewWidth >> 1;
      columnX[2] = 190;
      logoBaseY = 58;
      logoSmallY = 38;
      logoIndex = 2;
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Draws the background, then each column of the current script row, then advances frame, so the
   * animation moves one row per paint call.
   */
  private static void paintAnimation(Graphics graphics) {
    graphics.drawImage(bgImage, ScreenInfo.centerX, ScreenInfo.centerY, 3);
    for (int i = 0; i < 3; i++) {
      try {
        // Pauses half a second for each column showing image 0 or 1 at offsets[2]; only the second
        // row matches, in two columns, so that row holds for one second in total.
        if ((script[frame][(i * 2) + 0] == 0 || script[frame][(i * 2) + 0] == 1)
            && script[frame][(i * 2) + 1] == offsets[2]) {
          Thread.sleep(500L);
        }
      } catch (Exception exception) {
      }
      // An image index of -1 leaves the column empty for this row.
      if (script[frame][i * 2] != -1) {
        int x = columnX[i];
        // Images 3 and 4 are pinned to the left and right column positions whichever slot they
        // occupy.
        if (script[frame][i * 2] == 3) {
          x = columnX[0];
        } else if (script[frame][i * 2] == 4) {
          x = columnX[2];
        }

        // For image 5 the y slot is compared with deltas instead of being added as an offset, so
        // successive rows cycle through pieces and gaps.
        if (script[frame][i * 2] == 5) {
          // Columns 1 and 2 draw the split pieces one pixel further left.
          int[] xNudge = { 0, -1, -1 };
          if (script[frame][(i * 2) + 1] == deltas[0]) {
            graphics.drawImage(logo51Image, x + xNudge[i], 73 + logoSmallY, 17);
          } else if (script[frame][(i * 2) + 1] == deltas[1]) {
            graphics.drawImage(logoImages[script[frame][i * 2]], x, 100 + logoBaseY, 3);
          } else if (script[frame][(i * 2) + 1] == deltas[2]) {
            graphics.drawImage(logo52Image, x + xNudge[i], 72 + logoSmallY, 17);
          }
        } else {
          // Example: image 2 with offsets[0] is centred at y = 100 + 58 + 16 = 174.
          graphics.drawImage(logoImages[script[frame][i * 2]], x, 100 + logoBaseY + script[frame][(i * 2) + 1], 3);
        }
      }
    }

    frame++;
    // After the last row the images and sound are released, scene 2 takes over and the painting
    // thread sleeps one second before returning.
    if (frame >= script.length) {
      releaseImages();
      GameCanvas.changeScene(2);
      try {
        Thread.sleep(1000L);
        return;
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  /**
   * Frees the splash resources and closes the sound player; it iterates logoImages, so it must
   * follow a successful loadImages and run once per load. Resetting frame lets the animation
   * restart from its first row.
   */
  public static final void releaseImages() {
    splashImage = null;
    soundAskImage = null;
    starImage = null;
    bgImage = null;
    for (int i = 0; i < logoImages.length; i++) {
      logoImages[i] = null;
    }
    logoImages = null;
    logo51Image = null;
    logo52Image = null;
    frame = 0;
    if (splashSound != null) {
      splashSound.close();
    }
    splashSound = null;
  }

  public static final void paintFade(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, ScreenInfo.viewWidth, ScreenInfo.viewHeight);
    // Shift binds looser than minus, so the left edge is (viewWidth - width) >> 1; e.g. a 240-wide
    // view and a 200-wide image give 20, and a 100-high image gets top 30, putting logoImages[2]
    // at 30 + 100 + 20 = 150.
    graphics.drawImage(splashImage, ScreenInfo.viewWidth - splashImage.getWidth() >> 1, 160 - splashImage.getHeight() >> 1, 20);
    int y = 160 - splashImage.getHeight() >> 1;
    y += splashImage.getHeight() + 20;
    graphics.drawImage(logoImages[2], ScreenInfo.centerX, y, 17);
    fadeTicks++;
    if (fadeTicks >= 10) {
      state = 1;
    }
  }

  public static final void paintSoundAsk(Graphics graphics) {
    // Anchor 36 is BOTTOM|LEFT, so the prompt image sits on the bottom-left corner of the view.
    graphics.drawImage(soundAskImage, 0, ScreenInfo.viewHeight, 36);
  }

  public static final void paintSplash(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, ScreenInfo.viewWidth, ScreenInfo.viewHeight);
    paintAnimation(graphics);
  }

  /**
   * Loads the exit-dialog image once; a failure is swallowed and leaves it null, while
   * paintExitDialog draws it unchecked in two branches, so this must succeed first.
   */
  public static final void loadMoreGame() {
    if (moreGameImage == null) {
      try {
        moreGameImage = Image.createImage("/bin/sp/moreGame.png");
      } catch (Exception exception) {
      }
    }
  }

  public static final void releaseMoreGame() {
    moreGameImage = null;
  }

  /**
   * Three layouts: with confirmExit a portal confirmation, otherwise a plain exit question, or the
   * portal advert once moreGameShown is set. Anchor 33 is HCENTER|BOTTOM, and each text line sits
   * one font height plus one pixel below the last.
   */
  public static final void paintExitDialog(Graphics graphics, int panelWidth, int panelHeight, boolean confirmExit) {
    if (!GameCanvas.running) {
      return;
    }
    GameCanvas.fillScreen(graphics, 0);
    String labels[] = new String[3];
    graphics.setColor(0xffffff);
    if (confirmExit) {
      graphics.drawImage(moreGameImage, panelWidth / 2, panelHeight / 2, 3);
      labels[0] = "\u4f60\u786e\u5b9a\u8bbf\u95ee";
      labels[1] = "\u6e38\u620f\u9891\u9053";
      labels[2] = " \u5e76\u9000\u51fa\u6e38\u620f\uff1f";
      for (int i = 0; i < labels.length; i++) {
        graphics.drawString(labels[i], panelWidth / 2, (panelHeight / 2) + i * (graphics.getFont().getHeight() + 1),
            33);
      }
      graphics.drawString("\u786e\u5b9a", 5, panelHeight - 5, 36);
      graphics.drawString("\u8fd4\u56de", panelWidth - 5, panelHeight - 5, 40);
    } else if (moreGameShown) {
      graphics.drawImage(moreGameImage, panelWidth / 2, panelHeight / 2, 3);
      labels[0] = "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f";
      labels[1] = "\u5c3d\u5728\u6e38\u620f\u9891\u9053";
      labels[2] = "wap.studio.example";
      for (int i = 0; i < labels.length; i++) {
        graphics.drawString(labels[i], panelWidth / 2, (panelHeight / 2) + i * (graphics.getFont().getHeight() + 1),
            33);
      }

      drawOutlinedString(graphics, "\u786e\u8ba4", 5, panelHeight - 5, 36, 0, 0xff0000);
      drawOutlinedString(graphics, "\u9000\u51fa", panelWidth - 5, panelHeight - 5, 40, 0, 0xff00);
    } else {
      GameCanvas.fillScreen(graphics, 0);
      drawOutlinedString(graphics, "\u786e\u8ba4\u9000\u51fa", panelWidth / 2, panelHeight / 2, 33, 0, 0xffffff);
      drawOutlinedString(graphics, "\u662f", panelWidth - 5, panelHeight - 5, 40, 0, 0xff0000);
      drawOutlinedString(graphics, "\u5426", 5, panelHeight - 5, 36, 0, 0xff00);
    }
  }

  /**
   * Draws the text in color over a one-pixel halo of outlineColor in four directions, then
   * restores the previous colour. Anchor 65 (HCENTER|BASELINE) is first moved down by
   * ScreenInfo.baselineOffset.
   */
  public static final void drawOutlinedString(Graphics graphics, String text, int x, int y, int anchor, int color,
      int outlineColor) {
    int prevColor = graphics.getColor();
    if (anchor == 65) {
      y += ScreenInfo.baselineOffset;
    }
    graphics.setColor(outlineColor);
    graphics.drawString(text, x - 1, y, anchor);
    graphics.drawString(text, x + 1, y, anchor);
    graphics.drawString(text, x, y - 1, anchor);
    graphics.drawString(text, x, y + 1, anchor);
    graphics.setColor(color);
    graphics.drawString(text, x, y, anchor);
    graphics.setColor(prevColor);
  }

  /**
   * With confirmExit, 6 stops the game loop and asks the platform to open portalUrl, 7 returns to
   * the previous scene. On the plain exit page, 7 opens the portal page and 6 returns. On the
   * portal page both stop the loop, and 6 also opens portalUrl. Code 0 is ignored.
   */
  public static final void handleDialogChoice(int keyCode, boolean confirmExit) {
    int action = Math.abs(keyCode);
    Input.clear();
    GameCanvas.lastKey = 0;
    if (action == 0) {
      return;
    }
    if (confirmExit) {
      if (action == 6) {
        GameCanvas.running = false;
        try {
          CMIDlet.instance.platformRequest(portalUrl);
        } catch (Exception exception) {
          exception.printStackTrace();
        }
      }
      if (action == 7) {
        GameCanvas.changeScene(GameCanvas.prevScene);
      }
    } else if (!moreGameShown) {
      if (action == 7) {
        moreGameShown = true;
      }
      if (action == 6) {
        GameCanvas.changeScene(GameCanvas.prevScene);
      }
    } else {
      if (action == 7) {
        GameCanvas.running = false;
      }
      if (action == 6) {
        GameCanvas.running = false;
        try {
          CMIDlet.instance.platformRequest(portalUrl);
        } catch (Exception exception1) {
          exception1.printStackTrace();
        }
      }
    }
  }

  /**
   * Keys 50 and 56 (KEY_NUM2 and KEY_NUM8) and codes 1 and 2 scroll by 10 pixels, clamped to
   * 0..-scrollRange. Example with scrollRange 35: down from 0 gives -10, -20, -30, then -35
   * because 30 >= 25; up from -5 snaps to 0.
   */
  private static boolean handleScrollKey(int keyCode) {
    int action = Math.abs(keyCode);
    if (action == 50 || action == 1) {
      scrollOffset = scrollOffset + 10 >= 0 ? 0 : scrollOffset + 10;
      return true;
    }
    if (action == 56 || action == 2) {
      scrollOffset = -scrollOffset >= scrollRange - 10 ? -scrollRange : scrollOffset - 10;
      return true;
    }
    return false;
  }

  /**
   * Taps inside the 30-pixel squares at the dialog's bottom corners are fed to the canvas as codes
   * 6 (left) and 7 (right); e.g. a 240-wide view gives dialogX 15, so the left square spans x 16
   * to 44.
   */
  public static final void handlePointer(int pointerX, int pointerY) {
    if (pointerX > dialogX && pointerX < dialogX + 30 && pointerY > dialogY + dialogHeight - 30
        && pointerY < dialogY + dialogHeight) {
      CMIDlet.canvas.keyPressed(6);
    }
    if (pointerX > dialogX + dialogWidth - 30 && pointerX < dialogX + dialogWidth && pointerY > dialogY + dialogHeight
        - 30 && pointerY < dialogY + dialogHeight) {
      CMIDlet.canvas.keyPressed(7);
    }
  }

  /**
   * Scroll keys are taken first whenever the text overflows, and nothing else is handled while a
   * request runs. On the confirm page 7 leaves to scene 2 and 6 starts the request thread after a
   * half-second pause; after a failure the retry prompt can reopen the confirm page or leave; once
   * activated, only 7 is handled, returning to the previous scene.
   */
  public static final void handleDialogKey(int keyCode) {
    int action = Math.abs(keyCode);
    Input.clear();
    GameCanvas.lastKey = 0;
    if (scrollRange > 0 && handleScrollKey(action)) {
      return;
    }
    if (action == 0) {
      return;
    }
    if (requesting) {
      return;
    }
    if (dialogActive) {
      if (action == 7) {
        scrollOffset = 0;
        message = null;
        GameCanvas.changeScene(2);
      }
      if (action == 6) {
        scrollOffset = 0;
        Input.clear();
        try {
          Thread.sleep(500);
          (new Thread() {

            public final void run() {
              // While requesting stays true, handleDialogKey ignores keys and buttonLabelsFor
              // returns no labels.
              ActivationScreen.requesting = true;
              ActivationScreen.message = "|\u8bf7\u7a0d\u7b49||\u6e38\u620f\u6fc0\u6d3b\u4e2d...";
              ActivationScreen.activationOk = ActivationScreen.activateRemote();
              // A registered reply counts as success even when hRet was not "0"; a failure sets
              // promptShown so the retry prompt follows.
              ActivationScreen.activationOk = ActivationScreen.activationOk || ActivationScreen.isRegistered();
              ActivationScreen.requesting = false;
              ActivationScreen.promptShown = !ActivationScreen.activationOk;
              // registered takes priority over plain success and chooses msgFree; both success
              // paths persist activated through saveState.
              if (ActivationScreen.isRegistered()) {
                ActivationScreen.message = null;
                ActivationScreen.message = ActivationScreen.msgFree;
                ActivationScreen.activated = true;
                ActivationScreen.saveState();
              } else if (ActivationScreen.activationOk) {
                ActivationScreen.activated = true;
                ActivationScreen.saveState();
                ActivationScreen.message = null;
                ActivationScreen.message = ActivationScreen.msgCharged;
              } else {
                ActivationScreen.message = null;
                ActivationScreen.message = ActivationScreen.msgFailed;
              }
              // Clearing dialogActive last switches painting and key handling to the result page.
              ActivationScreen.dialogActive = false;
            }

          }).start();
        } catch (Exception exception) {
        }
      }
    } else if (!registered && !activationOk) {
      if (promptShown) {
        if (action == 6) {
          scrollOffset = 0;
          promptShown = false;
          dialogActive = true;
          message = defaultMessage;
        }
        if (action == 7) {
          scrollOffset = 0;
          message = null;
          promptShown = false;
          GameCanvas.changeScene(2);
        }
      }
    } else if (action == 7) {
      scrollOffset = 0;
      Input.clear();
      GameCanvas.changeScene(GameCanvas.prevScene);
    }
  }

  /**
   * Paints the world behind a translucent panel, then the button labels, a border clipped to the
   * text area and the wrapped message. Only the panel is drawn when no page is open (no confirm
   * page, no retry prompt, no success) or when message is null.
   */
  public static final void paintMessageDialog(Graphics graphics) {
    if (!GameCanvas.running) {
      return;
    }
    GameCanvas.paintWorld(graphics);
    dialogX = (ScreenInfo.viewWidth - dialogWidth) / 2;
    dialogY = (ScreenInfo.viewHeight - dialogHeight) / 2;
    int panelBounds[] = {
        dialogX, dialogY, dialogWidth, dialogHeight
    };
    drawPanel(graphics, panelBounds);
    if (!dialogActive) {
      if (!promptShown) {
        if (!activationOk) {
          return;
        }
      }
    }
    if (message == null) {
      return;
    }
    // Text box inset 10 pixels on each side, leaving room at the bottom for a line of labels.
    int textBounds[] = {
        dialogX + 10, dialogY + 6, dialogWidth - 20, (dialogHeight - ScreenInfo.fontSize) - 20
    };
    graphics.setColor(0xffaf00);
    int clipBounds[] = {
        textBounds[0] - 3, textBounds[1] - 3, textBounds[2] + 6, textBounds[3] + 6
    };
    String labels[] = buttonLabelsFor();
    if (labels[0] != null) {
      graphics.drawString(labels[0], (dialogX + 2), (dialogHeight + dialogY) - 2, 36);
    }
    if (labels[1] != null) {
      graphics.drawString(labels[1], (dialogX + dialogWidth) - 2, (dialogHeight + dialogY) - 2, 40);
    }
    graphics.setClip(clipBounds[0], clipBounds[1], clipBounds[2] + 1, clipBounds[3] + 1);
    drawBorder(graphics, clipBounds, 0xffff00);
    if (scrollRange > 0) {
      drawScrollBar(graphics, textBounds);
    } else {
      scrollOffset = 0;
    }
    // scrollRange is the text height minus the box height, so it is positive only on overflow and
    // takes effect from the next paint and key.
    scrollRange = drawWrappedText(graphics, message, scrollOffset, textBounds, 17, 0xffaf00) - textBounds[3];
  }

  /**
   * The thumb of lineHeight pixels slides from the top at offset 0 to the bottom at -scrollRange;
   * e.g. box height 214, lineHeight 16, range 100 and offset -50 put it 99 pixels down.
   */
  private static void drawScrollBar(Graphics graphics, int textBounds[]) {
    graphics.setColor(0xffaf00);
    graphics.drawRect(textBounds[0] + textBounds[2], textBounds[1], 3, textBounds[3]);
    graphics.fillRect(textBounds[0] + textBounds[2],
        textBounds[1] + Math.abs((scrollOffset * (textBounds[3] - lineHeight)) / scrollRange), 3, lineHeight);
  }

  /**
   * Left and right labels for the current page: none during a request, both on the confirm and
   * retry pages, only the right one after success.
   */
  private static String[] buttonLabelsFor() {
    String labels[] = new String[2];
    if (!requesting) {
      if (dialogActive) {
        labels[0] = buttonLabels[0];
        labels[1] = buttonLabels[1];
      } else if (registered || activationOk) {
        labels[1] = buttonLabels[1];
      } else if (promptShown) {
        labels[0] = buttonLabels[0];
        labels[1] = buttonLabels[1];
      }
    }
    return labels;
  }

  private static void drawPanel(Graphics graphics, int panelBounds[]) {
    drawPanelFrame(graphics, panelBounds, 0x85292429, 0xffaf00);
  }

  /**
   * Passing -1 for either colour skips the fill or the border.
   */
  public static final void drawPanelFrame(Graphics graphics, int bounds[], int fillColor, int borderColor) {
    if (fillColor != -1) {
      Util.fillAlphaRect(graphics, bounds[0], bounds[1], bounds[2], bounds[3], fillColor);
    }
    if (borderColor != -1) {
      drawBorder(graphics, bounds, borderColor);
    }
  }

  /**
   * Draws the rectangle and, if borderImage is loaded, the same ornament at each corner, rotated
   * or mirrored per corner and centred on the corner point with one- or two-pixel adjustments.
   */
  public static final void drawBorder(Graphics graphics, int bounds[], int color) {
    graphics.setColor(color);
    graphics.drawRect(bounds[0], bounds[1], bounds[2], bounds[3]);
    int x = bounds[0];
    int y = bounds[1];
    if (borderImage != null) {
      int imgWidth = borderImage.getWidth();
      int imgHeight = borderImage.getHeight();
      // Corner ornaments, rotated/mirrored for each corner
      graphics.drawRegion(borderImage, 0, 0, imgWidth, imgHeight, Sprite.TRANS_NONE, (x - (imgWidth / 2)) + 1, (y - (imgHeight / 2)) + 1, 20);
      graphics.drawRegion(borderImage, 0, 0, imgWidth, imgHeight, Sprite.TRANS_ROT270, (x - (imgWidth / 2)) + 2, ((y + bounds[3]) - (imgHeight / 2)) - 1, 20);
      graphics.drawRegion(borderImage, 0, 0, imgWidth, imgHeight, Sprite.TRANS_ROT90, (x + bounds[2]) - (imgWidth / 2), y - (imgHeight / 2), 20);
      graphics.drawRegion(borderImage, 0, 0, imgWidth, imgHeight, Sprite.TRANS_MIRROR_ROT90, (x + bounds[2]) - (imgWidth / 2), ((y + bounds[3]) - (imgHeight / 2)) - 1, 20);
    }
  }

  // Draws text wrapped to the bounds; '&' and '|' force a line break. Returns the height used.
  public static final int drawWrappedText(Graphics graphics, String text, int yStart, int bounds[], int anchor, int color) {
    // Every character is counted as ScreenInfo.fontSize wide against a limit of bounds[2] - 80.
    // Example: width 190 and font size 16 give 110; the seventh character reaches 112, so i steps
    // back, a six-character line is drawn, and the loop rescans from that seventh character.
    int lineTop = 0;
    int lineY = bounds[1];
    int lineWidth = bounds[2] - 80;
    int charWidth = 0;
    String line = null;
    int endY = 0;
    int lineStart = 0;
    int textStart = 0;
    graphics.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
    for (int i = 0; i < text.length(); i++) {
      charWidth += ScreenInfo.fontSize;
      // The separator itself is left out of the line, so a leading '|' produces an empty first
      // line.
      if (text.charAt(i) == '&' || text.charAt(i) == '|') {
        line = text.substring(lineStart, ((i - 1) - textStart) + 1);
        lineStart = i + 1;
        charWidth = lineTop;
      } else if (charWidth > lineWidth) {
        i--;
        line = text.substring(lineStart, ((i - textStart) + 1));
        charWidth = lineTop;
        lineStart = i + 1;
      } else if (i == text.length() - 1) {
        line = text.substring(lineStart, ((i - textStart) + 1));
        charWidth = lineTop;
      }
      if (line != null) {
        // endY briefly holds the anchored x from computeAnchor before becoming the next line's y.
        int anchorPos[] = computeAnchor(bounds, anchor);
        endY = anchorPos[0];
        graphics.setColor(color);
        // yStart is the scroll offset, moving every line up when negative.
        graphics.drawString(line, endY, lineY + yStart, anchor);
        lineY += graphics.getFont().getHeight() + 1;
        endY = lineY;
        line = null;
      }
    }

    // Height of all lines drawn, each one font height plus one pixel; zero for empty text.
    return endY - bounds[1];
  }

  /**
   * x moves by half the width for HCENTER or the full width for RIGHT, y by the height for BOTTOM.
   * Example: bounds {20, 30, 190, 200} with anchor 17 give (115, 30).
   */
  public static final int[] computeAnchor(int bounds[], int anchor) {
    int pos[] = new int[2];
    pos[0] = bounds[0];
    pos[1] = bounds[1];
    if ((anchor & Graphics.BOTTOM) != 0) {
      pos[1] += bounds[3];
    }
    if ((anchor & Graphics.HCENTER) != 0) {
      pos[0] += bounds[2] >> 1;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      pos[0] += bounds[2];
    }
    return pos;
  }

  /**
   * Sends a GET to activationUrl and, only on HTTP 200, reads the body, sets registered from the
   * status field and the result from the hRet field, each ending at a carriage return. Any
   * exception or other status returns false and leaves registered unchanged.
   */
  private static boolean requestActivation() {
    boolean success;
    HttpConnection connection = null;
    InputStream stream = null;
    success = false;
    try {
      connection = (HttpConnection) Connector.open(activationUrl);
      Thread.yield();
      connection.setRequestMethod("GET");
      connection.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
      connection.setRequestProperty("Accept-Charset", "UTF-8");
      connection.setRequestProperty("X-Online-Host", "gateway.example:80");
      connection.setRequestProperty("Content-Type", "text/xml");
      connection.setRequestProperty("Accept", "*/*");
      int retcode = connection.getResponseCode();
      if (retcode == 200) {
        stream = ((InputConnection) connection).openInputStream();
        response = readStream(stream);
        stream.close();
        ((Connection) connection).close();
        registered = extractBetween(response, "status=", "\r").equals("1301");
        success = extractBetween(response, "hRet=", "\r").equals("0");
      }
    } catch (Exception e) {
      success = false;
    } finally {
      // GameCanvas.running is set back to true on every path, whatever the outcome.
      GameCanvas.running = true;
      try {
        if (stream != null) {
          stream.close();
        }
        if (connection != null) {
          ((Connection) connection).close();
        }
      } catch (Exception e) {
      }
    }
    return success;
  }

  /**
   * Reads until end of stream, turning each byte into one char, so only single-byte text such as
   * the ASCII fields parsed here keeps its value.
   */
  private static String readStream(InputStream inputStream)
      throws IOException {
    StringBuffer buf;
    buf = new StringBuffer();
    for (int sTemp = 0; (sTemp = inputStream.read()) != -1;) {
      buf.append((char) sTemp);
    }

    return buf.toString();
  }

  /**
   * Returns the text after start up to the next end, or "" when either is missing. Example:
   * "status=1301\r" gives startPos 7, endPos 11 and "1301". The end search begins one past
   * startPos, so an end marker directly after start is skipped.
   */
  public static final String extractBetween(String content, String start, String end) {
    int startPos = 0;
    if ((startPos = content.indexOf(start)) > -1) {
      startPos += start.length();
    }
    int endPos = content.indexOf(end, startPos + 1);
    if (startPos <= -1 || endPos <= -1) {
      return "";
    } else {
      return content.substring(startPos, endPos);
    }
  }

  /**
   * Opens the activation dialog on its confirm page with the first activeInfoTexts entry, kept in
   * defaultMessage for reopening after a failure. The border image loads once; an IOException
   * leaves it null, and drawBorder then draws plain rectangles.
   */
  public static final void showBorderDialog() {
    TextLoader.load();
    if (borderImage == null) {
      try {
        borderImage = Image.createImage("/bin/sp/border.png");
      } catch (IOException ioexception) {
      }
    }
    dialogActive = true;
    defaultMessage = GameCanvas.activeInfoTexts[0];
    message = defaultMessage;
  }

  /**
   * Drops the border ornament and resets the flags so the next painted dialog is the confirm page
   * again; registered and activated keep their values.
   */
  public static final void hideBorder() {
    borderImage = null;
    dialogActive = true;
    activationOk = false;
    promptShown = false;
  }

  /**
   * Stores activated as record 1. If the store cannot be opened without creating it, it is created
   * and given a one-byte placeholder so record 1 exists, since the first record added to a new
   * store gets ID 1; setRecord then overwrites it with the boolean. Any remaining failure is
   * printed and ignored.
   */
  private static void saveActivationRecord() {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(recordName, false);
    } catch (Exception exception) {
    }
    if (store == null) {
      try {
        store = RecordStore.openRecordStore(recordName, true);
        store.addRecord(new byte[] {
          0
        }, 0, 1);
      } catch (Exception exception) {
      }
    }
    try {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      DataOutputStream datastream = new DataOutputStream(stream);
      try {
        datastream.writeBoolean(activated);
      } catch (Exception exception1) {
      }
      datastream.close();
      byte data[] = stream.toByteArray();
      store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
      stream.close();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * A failure to create the player is swallowed, leaving splashSound null, which playSound and
   * releaseImages both check.
   */
  public void loadSound() {
    try {
      splashSound = Manager.createPlayer(getClass().getResourceAsStream("/bin/sp/logo_soud.wav"), "audio/wav");
    } catch (Exception exception) {
    }
  }

  /**
   * Plays the jingle once, only with sound enabled and when it is not already playing.
   */
  public static final void playSound() {
    if (!Sound.enabled) {
      return;
    }
    try {
      if (splashSound != null && splashSound.getState() != Player.STARTED) {
        splashSound.setLoopCount(1);
        splashSound.start();
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Called by the worker thread in handleDialogKey.
   */
  public static final boolean activateRemote() {
    return requestActivation();
  }

  public static final boolean isRegistered() {
    return registered;
  }

  public static final void saveState() {
    saveActivationRecord();
  }

}
