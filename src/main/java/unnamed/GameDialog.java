/*
 * Full-screen dialog canvas with five layouts chosen by mode: modes 0 and 4 show a text body, mode
 * 1 a three-line message above a progress bar and logo, mode 2 a bulleted option list and mode 3 a
 * checkbox list. The static images from loadResources and the fixed Layout.dialogArea rectangle
 * place every widget, so loadResources must run before any dialog is built. Key presses become
 * command calls on the HelpMenu owner or the MenuHost, List.SELECT_COMMAND for the command
 * listener, or numbered events for the BaseScreen listener. While the dialog is shown, a
 * background thread repaints it at the ticker sprite's delay.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

final class GameDialog extends BaseCanvas implements Runnable {
   private static MainCanvas canvas;
   private static Image dialogBackground;
   private static Image dialogLogo;
   private static Image bulletImage;
   private static Image checkImage;
   /**
    * Fixed at construction; it decides which widgets exist, what paint draws and how keyPressed
    * reacts.
    */
   private int mode;
   private CommandListener commandListener;
   private BaseScreen listener;
   /**
    * Index of the highlighted option row; it only has meaning after setOptions has filled the
    * lists in mode 2 or 3.
    */
   private int selectedIndex;
   private TextPanel titleLabel;
   /**
    * Small animated icon left of the title; its delay also paces the repaint thread in run.
    */
   private AnimatedSprite ticker;
   private TextPanel bodyLabel;
   private TextPanel messageLabel;
   private ProgressBar progressBar;
   private AnimatedSprite logoSprite;
   private AnimatedSprite[] optionSprites;
   private TextPanel[] optionLabels;
   private static Image softkeysImage;
   /**
    * Receives commands in modes 0 and 2; its state field also picks the softkey labels in mode 0.
    */
   private HelpMenu owner;
   /**
    * Receives the ok and cancel commands in mode 3.
    */
   private MenuHost menuHost;
   private boolean closed;
   private Thread thread;

   /**
    * Must run before any dialog is constructed or painted, because the constructor reads
    * GemSprite's gem size and dialogBackground.
    */
   static void loadResources() {
      canvas = MainCanvas.getInstance();
      dialogBackground = MainCanvas.loadImage("dlg.png", false);
      dialogLogo = MainCanvas.loadImage("dlglogo.png", false);
      bulletImage = MainCanvas.loadImage("bullet.png", false);
      checkImage = MainCanvas.loadImage("check.png", false);
      GemSprite.init();
      softkeysImage = MainCanvas.loadImage("softkeys.png", true);
   }

   static Image getDialogBackground() {
      return dialogBackground;
   }

   /**
    * Returns the shared Layout.dialogArea array itself, which this class reads everywhere as the
    * x, y, width and height of the content area.
    */
   static int[] getLayout() {
      return Layout.dialogArea;
   }

   GameDialog(HelpMenu owner, int mode, String title) {
      // Key handling in modes 0 and 2 sends its commands to this owner.
      this(mode, title);
      this.owner = owner;
   }

   GameDialog(MenuHost menuHost, int mode, String title) {
      // Always builds a mode 3 checkbox dialog, whatever mode is passed.
      this(3, title);
      this.menuHost = menuHost;
   }

   public final void dismiss(boolean dismissed) {
      // The flag only removes the right softkey label in mode 2 on the next paint.
      this.closed = true;
   }

   GameDialog(int mode, String title) {
      this.closed = false;
      this.thread = null;
      this.setFullScreenMode(true);
      this.mode = mode;
      int gemSize = GemSprite.getGemSize();
      int titleX = Layout.dialogArea[0] + gemSize + 4;
      // Title and ticker are centred vertically in the band above the content area, whose height
      // is dialogArea[1]; with dialogArea[1] at 30 and a 14 pixel font, the title sits at (30 -
      // 14) / 2 - 2 = 6.
      int titleY = (Layout.dialogArea[1] - MainCanvas.titleFont.getHeight()) / 2 - 2;
      // The title starts after the gem-sized ticker plus a 4 pixel gap and is one font line tall;
      // a null title stays null rather than being upper-cased.
      this.titleLabel = new TextPanel(this, MainCanvas.titleFont, title != null ? title.toUpperCase() : null, false, titleX, titleY, this.getWidth() - titleX, MainCanvas.titleFont.getHeight());
      this.ticker = new AnimatedSprite(this, Layout.dialogArea[0] + 2, (Layout.dialogArea[1] - gemSize) / 2, gemSize, gemSize);
      // The ticker's tiles depend on the mode through the index mode * 2.
      this.ticker.setTiles(dialogBackground, mode * 2);
      switch(mode) {
      case 0:
      case 4:
         this.bodyLabel = new TextPanel(this, MainCanvas.smallFont, null, true, Layout.dialogArea[0], Layout.dialogArea[1], Layout.dialogArea[2], Layout.dialogArea[3]);
         break;
      case 1: {
         // three text lines, then the progress bar, then the logo centred below it
         int messageHeight = MainCanvas.smallFont.getHeight() * 3 + 4;
         // With a 12 pixel font, the message band is 40 pixels, the bar starts 41 pixels below the
         // content top, and the 7 pixel bar plus a 3 pixel gap puts the logo at barY + 10.
         int barY = Layout.dialogArea[1] + messageHeight + 1;
         int logoWidth = dialogLogo.getWidth();
         int logoHeight = dialogLogo.getHeight();
         int logoX = Layout.dialogArea[0] + (Layout.dialogArea[2] - logoWidth) / 2;
         int logoY = barY + 7 + 3;
         this.messageLabel = new TextPanel(this, MainCanvas.smallFont, null, false, Layout.dialogArea[0], Layout.dialogArea[1], Layout.dialogArea[2], messageHeight);
         this.progressBar = new ProgressBar(this, 10, Layout.dialogArea[0] + 2, barY, Layout.dialogArea[2] - 4, 7);
         this.logoSprite = new AnimatedSprite(this, logoX, logoY, logoWidth, logoHeight);
         this.logoSprite.setFrames(dialogLogo, 0, 0, 0, 0, 0);
         break;
      }
      // Modes 2 and 3 build their rows later in setOptions; every other mode gets only the title
      // and ticker.
      default:
         break;
      }

      // This thread is never started here; showNotify replaces it with a new one each time the
      // dialog is shown.
      this.thread = new Thread(this);
   }

   /**
    * Repaints every ticker.delay milliseconds and ends once that delay is no longer positive; an
    * interrupt only yields, and the loop goes on.
    */
   public final void run() {
      while(this.ticker.delay > 0) {
         this.repaint();
         try {
            Thread.sleep(this.ticker.delay);
         } catch (InterruptedException interrupted) {
            Thread.yield();
         }
      }

   }

   final int getSelectedIndex() {
      return this.selectedIndex;
   }

   final boolean isOptionChecked(int index) {
      // Frame 1 of the check icon means checked; setOptions must have built the rows first.
      return this.optionSprites[index].getFrame() == 1;
   }

   final void setOptionChecked(int index, boolean checked) {
      this.optionSprites[index].setFrame(checked ? 1 : 0);
   }

   final void setHeading(String heading) {
      this.titleLabel.setText(heading != null ? heading.toUpperCase() : null);
   }

   final void setBody(String text) {
      // Only modes 0, 4 and 1 have a text widget; in the other modes the text is dropped.
      switch(this.mode) {
      case 0:
      case 4:
         this.bodyLabel.setText(text);
         break;
      case 1:
         this.messageLabel.setText(text);
      }

   }

   final void setProgress(int value) {
      // Ignored outside mode 1, the only mode with a progress bar.
      switch(this.mode) {
      case 1:
         this.progressBar.setValue(value);
      }

   }

   final void setOptions(String[] labels, boolean[] checked) {
      // Rebuilds the rows from scratch, and only in modes 2 and 3. checked is read only in mode 3
      // and then needs an entry for each label; a null or empty labels array clears both lists,
      // which paint and keyPressed both treat as having no options.
      switch(this.mode) {
      case 2:
      case 3:
         if (labels != null && labels.length != 0) {
            boolean isCheckbox = this.mode == 3;
            Image icon = bulletImage;
            if (isCheckbox) {
               icon = checkImage;
            }

            this.optionSprites = new AnimatedSprite[labels.length];
            this.optionLabels = new TextPanel[labels.length];
            int iconWidth = icon.getWidth();
            int iconHeight = icon.getHeight();
            if (isCheckbox) {
               // the check image holds the unchecked and checked frames side by side
               iconWidth /= 2;
            }

            int labelHeight = MainCanvas.smallFont.getHeight() + 5;
            // Each row is as tall as the larger of icon and label, plus 2, and both are centred in
            // it with extra offsets of 8 and 10 pixels; with a 12 pixel font and a 10 pixel icon,
            // labelHeight is 17, rowHeight 19, iconOffset (19 - 10) / 2 + 8 = 12 and labelOffset
            // (19 - 17) / 2 + 10 = 11.
            int rowHeight = Math.max(iconHeight, labelHeight) + 2;
            int iconOffset = (rowHeight - iconHeight) / 2 + 8;
            int labelOffset = (rowHeight - labelHeight) / 2 + 10;

            for(int index = 0; index < labels.length; ++index) {
               this.optionSprites[index] = new AnimatedSprite(this, Layout.dialogArea[0], Layout.dialogArea[1] + rowHeight * index + iconOffset, iconWidth, iconHeight);
               this.optionSprites[index].setFrames(icon, isCheckbox ? 2 : 0, 0, 0, isCheckbox ? icon.getWidth() / 2 : 0, 0);
               if (isCheckbox && checked[index]) {
                  this.optionSprites[index].setFrame(1);
               }

               // Labels start one pixel right of the icon and take up the rest of the content
               // width.
               this.optionLabels[index] = new TextPanel(this, MainCanvas.smallFont, labels[index], false, Layout.dialogArea[0] + iconWidth + 1, Layout.dialogArea[1] + rowHeight * index + labelOffset, Layout.dialogArea[2] - iconWidth - 1, labelHeight);
            }

            // The first row starts highlighted and focused, matching selectedIndex 0.
            this.optionSprites[0].highlight();
            this.optionLabels[0].onFocus();
            this.selectedIndex = 0;
         } else {
            this.optionSprites = null;
            this.optionLabels = null;
         }
      }

   }

   protected final void paint(Graphics g) {
      // Resetting the clip to the full 240 by 320 area before reading it makes every widget test
      // against the whole screen; the 15 pixels taken off each widget's clip height leave the
      // bottom strip to the softkey labels.
      g.setClip(0, 0, 240, 320);
      g.fillRect(0, 0, 240, 320);
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      // The background is drawn 2 pixels above the top edge.
      g.drawImage(dialogBackground, 0, -2, Graphics.TOP | Graphics.LEFT);
      this.titleLabel.paintClipped(g, clipX, clipY, clipWidth, clipHeight);
      this.ticker.paintClipped(g, clipX, clipY, clipWidth, clipHeight);
      switch(this.mode) {
      case 0:
      case 4:
         this.bodyLabel.paintClipped(g, clipX, clipY, clipWidth, clipHeight - 15);
         break;
      case 1:
         this.messageLabel.paintClipped(g, clipX, clipY, clipWidth, clipHeight - 15);
         this.progressBar.paintClipped(g, clipX, clipY, clipWidth, clipHeight - 15);
         this.logoSprite.paintClipped(g, clipX, clipY, clipWidth, clipHeight - 15);
      // Mode 1 falls through into the option painting, which draws nothing there because
      // setOptions fills the lists only in modes 2 and 3.
      case 2:
      case 3:
         if (this.optionSprites != null) {
            for(int index = 0; index < this.optionSprites.length; ++index) {
               this.optionSprites[index].paintClipped(g, clipX, clipY, clipWidth, clipHeight - 15);
            }
         }

         if (this.optionLabels != null) {
            for(int index = 0; index < this.optionLabels.length; ++index) {
               this.optionLabels[index].paintClipped(g, clipX, clipY, clipWidth, clipHeight - 15);
            }
         }

         if (this.mode == 3) {
            // White text, centred at x 120, the centre of the 240 pixel width.
            g.setColor(16777215);
            g.drawString(Strings.pressMessage1, 120, 200, Graphics.TOP | Graphics.HCENTER);
            g.drawString(Strings.pressMessage2, 120, 200 + MainCanvas.smallFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
         }
      }

      // softkeys.png is a strip of 70x15 labels; each label is shown by clipping and shifting the strip
      if (this.mode == 2) {
         if (softkeysImage != null) {
            // Mode 2 shows label 0 on the left and, until dismissed, label 5 on the right: drawing
            // at screenWidth - 420 puts strip offset 350 = 5 * 70 under the right clip.
            g.setClip(0, canvas.screenHeight - 15, 70, 15);
            g.drawImage(softkeysImage, 0, canvas.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
            if (!this.closed) {
               g.setClip(canvas.screenWidth - 70, canvas.screenHeight - 15, 70, 15);
               g.drawImage(softkeysImage, canvas.screenWidth - 420, canvas.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
            }
         }
      } else if (this.mode == 0) {
         if (softkeysImage != null && this.owner != null) {
            // Labels follow the owner's state: state 2 shows labels 6 and 7, state 1 labels 4 and
            // 3, and state 0 label 4 with the right slot filled black, which matches keyPressed,
            // where key -7 does nothing in state 0.
            if (this.owner.state == 2) {
               g.setClip(0, canvas.screenHeight - 15, 70, 15);
               g.drawImage(softkeysImage, -420, canvas.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
               g.setClip(canvas.screenWidth - 70, canvas.screenHeight - 15, 70, 15);
               g.drawImage(softkeysImage, canvas.screenWidth - 560, canvas.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
            } else if (this.owner.state == 1) {
               g.setClip(0, canvas.screenHeight - 15, 70, 15);
               g.drawImage(softkeysImage, -280, canvas.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
               g.setClip(canvas.screenWidth - 70, canvas.screenHeight - 15, 70, 15);
               g.drawImage(softkeysImage, canvas.screenWidth - 280, canvas.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
            } else if (this.owner.state == 0) {
               g.setClip(0, canvas.screenHeight - 15, 70, 15);
               g.drawImage(softkeysImage, -280, canvas.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
               g.setClip(canvas.screenWidth - 70, canvas.screenHeight - 15, 70, 15);
               g.setColor(0);
               g.fillRect(canvas.screenWidth - 70, canvas.screenHeight - 15, 70, 15);
            }
         }
      } else if (this.mode == 4) {
         if (softkeysImage != null) {
            // Mode 4 shows label 8 on the left and label 9 (strip offset 630) on the right.
            g.setClip(0, canvas.screenHeight - 15, 70, 15);
            g.drawImage(softkeysImage, -560, canvas.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
            g.setClip(canvas.screenWidth - 70, canvas.screenHeight - 15, 70, 15);
            g.drawImage(softkeysImage, canvas.screenWidth - 700, canvas.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
         }
      } else if (this.mode == 3 && softkeysImage != null) {
         // Mode 3 shows only the right label, label 5; mode 1 draws no softkeys at all.
         g.setClip(canvas.screenWidth - 70, canvas.screenHeight - 15, 70, 15);
         g.drawImage(softkeysImage, canvas.screenWidth - 420, canvas.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
      }

   }

   protected final void keyPressed(int keyCode) {
      // Keys -6 and -7 are handled per mode directly, and every other key goes through
      // canvas.mapKey and getGameAction for navigation. Several command paths then sleep 500 ms on
      // the calling thread.
      super.keyPressed(keyCode);
      if (keyCode == -6) {
         if (this.mode == 2) {
            if (this.owner != null) {
               this.owner.commandAction(this.owner.helpCommand, this);
            } else {
               // Without an owner, a mode 2 selection goes to the command listener as
               // List.SELECT_COMMAND and to the BaseScreen listener as event 3 with the row index.
               this.fireSelect();
               this.fireEvent((byte)3, this.selectedIndex);
            }

            try {
               Thread.sleep(500L);
            } catch (Exception ignored) {
            }
         } else if (this.mode == 0) {
            if (this.owner != null) {
               // States 0 and 1 send helpCommand and state 2 sends okCommand; any other state does
               // nothing.
               if (this.owner.state == 0 || this.owner.state == 1) {
                  this.owner.commandAction(this.owner.helpCommand, this);
               } else if (this.owner.state == 2) {
                  this.owner.commandAction(this.owner.okCommand, this);
               }
            }

            try {
               Thread.sleep(500L);
            } catch (Exception ignored) {
            }
         } else if (this.mode == 3) {
            if (this.menuHost != null) {
               this.menuHost.commandAction(this.menuHost.okCommand, this);
            }
         } else if (this.mode == 4) {
            // Mode 4 passes the Demo-Buy-URI application property to the MIDlet's platformRequest;
            // any exception is only printed.
            String buyUri = canvas.getAppProperty("Demo-Buy-URI");

            try {
               canvas.getMidlet().platformRequest(buyUri);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } else if (keyCode == -7) {
         // Cleared for every mode before the command is sent.
         HelpMenu.paused = false;
         if (this.mode == 2) {
            if (this.owner != null) {
               this.owner.commandAction(this.owner.backCommand, this);
            }
         } else if (this.mode == 3) {
            if (this.menuHost != null) {
               this.menuHost.commandAction(this.menuHost.cancelCommand, this);
            }
         } else if (this.mode == 0 && this.owner != null) {
            if (this.owner.state == 1) {
               this.owner.commandAction(this.owner.cancelCommand, this);
            } else if (this.owner.state == 2) {
               this.owner.commandAction(this.owner.noCommand, this);
            }
         } else if (this.mode == 4) {
            canvas.exit();
         }

         try {
            Thread.sleep(500L);
         } catch (Exception ignored) {
         }
      } else if (keyCode != -6 && keyCode != -7) {
         int gameKey = canvas.mapKey(keyCode);
         // Keys that mapKey turns into 0 are ignored.
         if (gameKey == 0) {
            return;
         }

         switch(this.mode) {
         case 0:
            switch(this.getGameAction(gameKey)) {
            case UP:
               this.bodyLabel.scrollUp();
               break;
            case DOWN:
               this.bodyLabel.scrollDown();
               break;
            case FIRE:
               // Fire in mode 0 sends helpCommand whatever the owner's state, unlike key -6, which
               // sends okCommand in state 2.
               if (this.owner != null) {
                  this.owner.commandAction(this.owner.helpCommand, this);
               }

               try {
                  Thread.sleep(500L);
               } catch (Exception ignored) {
               }
            }
         // Mode 0 falls through to this break; mode 1 ignores navigation keys.
         case 1:
         default:
            break;
         case 2:
         case 3:
            if (this.optionLabels != null && this.optionLabels.length > 0) {
               switch(this.getGameAction(gameKey)) {
               case UP:
                  this.moveSelection(this.selectedIndex - 1);
                  // Event 2 reports the index after each move, even when a single-row list leaves
                  // the index unchanged.
                  this.fireEvent((byte)2, this.selectedIndex);
                  break;
               case DOWN:
                  this.moveSelection(this.selectedIndex + 1);
                  this.fireEvent((byte)2, this.selectedIndex);
                  break;
               case FIRE:
                  switch(this.mode) {
                  case 2:
                     if (this.owner != null) {
                        this.owner.commandAction(this.owner.helpCommand, this);
                     } else {
                        this.fireSelect();
                        this.fireEvent((byte)3, this.selectedIndex);
                     }

                     try {
                        Thread.sleep(500L);
                     } catch (Exception ignored) {
                     }
                     break;
                  case 3:
                     // Fire in mode 3 advances the check icon's frame, then sends event 1 if the
                     // row now reads as checked (frame 1) and event 0 otherwise.
                     this.optionSprites[this.selectedIndex].setFrame(this.optionSprites[this.selectedIndex].getFrame() + 1);
                     this.fireEvent(this.isOptionChecked(this.selectedIndex) ? (byte)1 : (byte)0, this.selectedIndex);
                  }
               }
            }
         }
      }

   }

   private void fireEvent(byte event, int index) {
      // Event codes used here are 0 and 1 for a checkbox turned off or on, 2 for a selection move
      // and 3 for a confirmed selection; nothing is sent when no listener is set.
      if (this.listener != null) {
         this.listener.onEvent(event, index);
      }

   }

   protected final void showNotify() {
      // Starts the ticker animation and a new repaint thread on every show; the previous thread
      // reference is simply dropped.
      super.showNotify();
      if (this.ticker != null) {
         this.ticker.startAnimation(0);
      }

      if (this.thread != null) {
         this.thread = null;
      }

      this.thread = new Thread(this);
      this.thread.start();
   }

   protected final void hideNotify() {
      // The repaint thread is not stopped here; run exits only once ticker.delay is no longer
      // positive.
      super.hideNotify();
      if (this.ticker != null) {
         this.ticker.stopAnimation();
      }

   }

   public final void setCommandListener(CommandListener commandListener) {
      // MIDP has no getter for a Displayable's command listener, so a copy is kept for fireSelect.
      super.setCommandListener(commandListener);
      this.commandListener = commandListener;
   }

   public final void setListener(BaseScreen listener) {
      this.listener = listener;
   }

   private void fireSelect() {
      if (this.commandListener != null) {
         this.commandListener.commandAction(List.SELECT_COMMAND, this);
      }

   }

   private void moveSelection(int index) {
      // wraps around at both ends
      if (index < 0) {
         // With 4 rows, moving up from 0 gives -1 and lands on 3, and moving down from 3 gives 4 %
         // 4 = 0.
         index = this.optionLabels.length - 1;
      } else {
         index %= this.optionLabels.length;
      }

      // Highlight and focus move only when the index changes, so a single-row list stays as it is.
      if (this.selectedIndex != index) {
         this.optionSprites[this.selectedIndex].unhighlight();
         this.optionLabels[this.selectedIndex].onBlur();
         this.selectedIndex = index;
         this.optionSprites[this.selectedIndex].highlight();
         this.optionLabels[this.selectedIndex].onFocus();
      }

   }
}
