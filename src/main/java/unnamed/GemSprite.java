/*
 * Animates one board cell's gem through numbered states: setState prepares positions and timers
 * for a state, updateAnimation advances them from the current time, and paintGem draws the result.
 * All gems share one gem.png sheet loaded by init, with eight frame columns and two rows per kind;
 * the second row is used while a blink has active at 0. A held gem also gets an outline whose
 * colour cycles through five entries of GameScreen2.barColors. drawGem draws falling and sliding
 * gems straight from the sheet, cut at the board top, and composes the others in a shared scratch
 * tile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GemSprite extends Component {
   /**
    * Number of gem kinds in the sheet, derived in init; state 6 draws from the row pair that
    * follows the last kind.
    */
   static byte kindCount = 0;
   private static boolean loaded;
   private static int frameCount;
   private static int frameDelay;
   private byte kind;
   private byte frameIndex;
   private byte boardRow;
   private byte boardColumn;
   private int boardTop;
   private byte held;
   /**
    * 1 when the held outline must be drawn on the next paintGem; it is cleared after drawing.
    */
   private byte redraw;
   private byte colorIndex;
   private long lastFrameTime;
   private byte direction;
   private byte vertical;
   private byte fixed;
   private byte bounced;
   private byte fallDistance;
   private byte frameCounter;
   private long lastTick;
   private int drawX;
   private int drawY;
   private int startY;
   private int speed;
   private int duration;
   private int delay;
   private byte active;
   private long activeSince;
   private long lastToggle;
   private static Image gemImage;
   private static Image scratchImage;

   /**
    * boardTop serves as the top y limit in drawGem. Any part of a moving gem above it is not drawn.
    */
   GemSprite(GemBoard board, byte boardRow, byte boardColumn) {
      this.boardTop = board.boardTop;
      this.boardRow = boardRow;
      this.boardColumn = boardColumn;
   }

   /**
    * paintGem never draws a gem whose kind is Byte.MAX_VALUE.
    */
   final boolean isFinished() {
      return this.getState() == 7 || this.kind == Byte.MAX_VALUE;
   }

   final void setHeld(boolean held) {
      this.held = held ? (byte)1 : (byte)0;
      this.updateFrame();
   }

   final void setState(byte kind, byte animState) {
      this.kind = kind;
      this.setState(animState);
   }

   final void startDrag(boolean fixed, int targetRow, int targetColumn) {
      this.fixed = fixed ? (byte)1 : (byte)0;
      this.setState((byte)4);
      // Direction is +1 only when the target is at or beyond the origin on both axes. vertical
      // picks the axis in updateAnimation: 1 moves drawY and 0 moves drawX.
      this.direction = (byte)(targetRow >= this.boardRow && targetColumn >= this.boardColumn ? 1 : -1);
      this.vertical = targetRow != this.boardRow ? (byte)1 : (byte)0;
   }

   /**
    * fallDistance must be at least 1, because updateAnimation divides by the duration it sets.
    */
   final void startFall(int fallDistance, byte kind) {
      this.fallDistance = (byte)fallDistance;
      this.setState(kind, (byte)5);
   }

   final void setActive(boolean active, boolean visible) {
      // Starting a blink sets the timestamps that updateAnimation compares against its two second
      // window; with visible false, the blink starts on the second row (active 0).
      if (active) {
         long now = System.currentTimeMillis();
         this.active = visible ? (byte)1 : (byte)0;
         this.activeSince = now;
         this.lastToggle = now;
         this.updateFrame();
      } else {
         // Stopping leaves active at 1 and activeSince at 0, so the two second window is already
         // over; the frame is refreshed only if the gem was on the second row.
         if (this.active == 0) {
            this.updateFrame();
         }

         this.active = 1;
         this.activeSince = 0L;
      }

   }

   public final void setState(byte animState) {
      super.setState(animState);
      switch(animState) {
      case 0:
         this.setHeld(false);
         break;
      case 1:
         // State 1 waits a random delay from game.randomInt(2000), measured from Component's
         // lastUpdate, and then becomes state 2; state 8 does the same and then becomes state 0.
         this.delay = Component.game.randomInt(2000);
         break;
      case 2:
      case 3:
      case 6:
         // States 2, 3 and 6 start drawing at the cell position, with frame counting restarted
         // from now.
         this.drawX = super.x;
         this.drawY = super.y;
         long now = System.currentTimeMillis();
         this.frameCounter = 0;
         this.lastTick = now;
         this.lastFrameTime = now;
         break;
      case 4:
         this.drawX = super.x;
         this.drawY = super.y;
         // A slide covers one cell width per 400 ms.
         this.speed = super.width;
         this.bounced = 0;
         break;
      case 5:
         // drops in from above, taking longer the higher the bounce index
         this.duration = this.fallDistance * 100;
         // With fallDistance 3 and a 16 pixel cell, the gem starts 48 pixels above its cell and
         // updateAnimation brings it down over 300 ms.
         this.speed = this.fallDistance * super.height;
         this.startY = super.y - this.speed;
         this.drawY = this.startY;
         break;
      case 8:
         this.delay = Component.game.randomInt(2000);
      }

      // Every state change ends any blink in progress.
      this.setActive(false, false);
      if (animState == 6) {
         // Each kind owns two sheet rows, so kind 2 uses rows 4 and 5.
         this.frameIndex = (byte)(kindCount << 1);
      } else {
         this.frameIndex = (byte)(this.kind << 1);
      }

      this.updateFrame();
   }

   /**
    * Loads only once; later calls just return the gem size. Example: a 128 pixel wide strip gives
    * 16 pixel gems, and a 208 pixel high strip then gives kindCount (208 - 16) / 32 = 6.
    */
   public static int init() {
      if (!loaded) {
         frameCount = 8;
         frameDelay = 125;
         if (gemImage == null) {
            MainCanvas.getInstance();
            gemImage = MainCanvas.loadImage("gem.png", false);
            kindCount = (byte)((gemImage.getHeight() - getGemSize()) / (getGemSize() << 1));
         }

         loaded = true;
      }

      return getGemSize();
   }

   public final void updateFrame() {
      super.updateFrame();
      this.redraw = this.held;
   }

   public final void paintGem(Graphics g) {
      if (super.dirty) {
         byte animState = this.getState();
         // Except while sliding, the cell is first filled with its colour; a gem whose kind is
         // Byte.MAX_VALUE then stays an empty cell.
         if (animState != 4) {
            g.setColor(super.color);
            g.fillRect(super.x, super.y, super.width, super.height);
         }

         if (this.kind != Byte.MAX_VALUE) {
            switch(animState) {
            case 0:
            case 1:
            case 7:
               break;
            case 6:
               // State 6 plays its frames once; once frameCounter is parked at frameCount, nothing
               // is drawn over the fill.
               if (this.frameCounter < frameCount) {
                  drawGem(this, g, null, this.drawX, this.drawY, this.frameIndex + (this.active == 0 ? 1 : 0), this.frameCounter);
               }
               break;
            default:
               drawGem(this, g, null, this.drawX, this.drawY, this.frameIndex + (this.active == 0 ? 1 : 0), this.frameCounter);
            }
         }

         super.dirty = false;
      }

      if (this.redraw == 1) {
         g.setColor(GameScreen2.barColors[this.colorIndex]);
         g.drawRect(super.x, super.y, super.width - 1, super.height - 1);
         this.redraw = 0;
      }

   }

   public final void updateAnimation(long now) {
      // elapsed counts from Component's lastUpdate and drives the delay, slide and fall states.
      long elapsed = now - super.lastUpdate;
      // blinks for two seconds after being activated
      if (now - this.activeSince < 2000L) {
         if (now - this.lastToggle > 250L) {
            this.active = this.active == 0 ? (byte)1 : (byte)0;
            this.lastToggle = now;
            this.updateFrame();
         }
      } else {
         this.setActive(false, false);
      }

      // A held gem steps its outline colour every 125 ms through the five bar colours.
      if (this.held == 1 && now - this.lastFrameTime > 125L) {
         this.colorIndex = (byte)((this.colorIndex + 1) % 5);
         this.lastFrameTime = now;
         this.redraw = 1;
      }

      switch(this.getState()) {
      case 1:
         if (elapsed > this.delay) {
            this.setState((byte)2);
         }
         break;
      case 2:
         return;
      case 3:
      case 6:
         // Frames advance at most once per frameDelay (125 ms); state 3 loops back to frame 0,
         // while state 6 stops at frameCount.
         if (now - this.lastTick > frameDelay) {
            ++this.frameCounter;
            if (this.frameCounter >= frameCount) {
               if (this.getState() == 6) {
                  this.frameCounter = (byte)frameCount;
               } else {
                  this.frameCounter = 0;
               }
            }

            this.lastTick = now;
            this.updateFrame();
         }
         break;
      case 4:
         // With a 16 pixel cell, after 200 ms the offset is 200 * 16 / 400 = 8 pixels; from 400 ms
         // on it is clamped to the full cell and counts as arrived.
         int offset = (int)(elapsed * this.speed / 400L * this.direction);
         int fullOffset = super.width * this.direction;
         boolean arrived = false;
         if (Math.abs(offset) >= super.width) {
            offset = fullOffset;
            arrived = true;
         }

         if (this.vertical == 1) {
            // After the bounce, the direction is reversed and fullOffset is subtracted, so with
            // width 16 the position runs from y + 16 back toward y as the offset goes from 0 to
            // -16.
            this.drawY = super.y + offset - (this.bounced == 1 ? fullOffset : 0);
         } else {
            this.drawX = super.x + offset - (this.bounced == 1 ? fullOffset : 0);
         }

         // a non-fixed move slides back once it reaches the neighbouring cell
         if (arrived && this.fixed == 0 && this.bounced == 0) {
            this.bounced = 1;
            this.direction = (byte)(-this.direction);
            this.onActivate(true, now);
         }

         this.updateFrame();
         break;
      case 5:
         // The fall is linear: with startY = y - 48 and a duration of 300, drawY is y - 24 at 150
         // ms; on reaching the cell, the gem settles into state 2.
         this.drawY = (int)(this.startY + this.speed * elapsed / this.duration);
         if (this.drawY >= super.y) {
            this.drawY = super.y;
            this.setState((byte)2);
         }

         this.updateFrame();
         break;
      case 7:
         this.updateFrame();
         break;
      case 8:
         if (elapsed > this.delay) {
            this.setState((byte)0);
         }
      }

   }

   public final void onActivate(boolean running, long now) {
      // When called with running false and a recorded pauseStart, the three local timers move
      // forward by the paused time, so blinks, outline cycling and frame steps resume where they
      // stopped; the call then passes on to Component.
      if (!running && super.pauseStart != 0L) {
         // shift the timers by the paused time
         long pausedFor = now - super.pauseStart;
         this.lastFrameTime += pausedFor;
         this.lastTick += pausedFor;
         this.lastToggle += pausedFor;
      }

      super.onActivate(running, now);
   }

   public static int getGemSize() {
      // init must have loaded the sheet and set frameCount first.
      return gemImage.getWidth() / frameCount;
   }

   public static void drawGem(GemSprite gem, Graphics g, Image background, int x, int y, int row, int column) {
      // Falling and sliding gems are drawn straight from the sheet so they can be cut at boardTop;
      // row picks the kind's row and column the animation frame.
      if (gem != null && (gem.getState() == 4 || gem.getState() == 5)) {
         int size = getGemSize();
         int top = 0;
         if (gem != null) {
            top = gem.boardTop;
         }

         // cut off the part that lies above the top limit
         int visibleY = Math.max(top, y);
         int visibleHeight = size;
         if (y < top) {
            // Example: size 16, top 40 and y 30 give visibleY 40 and visibleHeight 16 + (30 - 40)
            // = 6.
            visibleHeight = size + (y - top);
         }

         if (visibleHeight > 0) {
            MainCanvas.drawClippedImage(g, gemImage, x, visibleY, size, visibleHeight, column * size, row * size);
         }
      } else {
         int size = getGemSize();
         if (scratchImage == null) {
            // One scratch tile of gem size is created once and shared by all gems drawn through
            // this branch.
            scratchImage = Image.createImage(size, size);
         }

         Graphics scratch = scratchImage.getGraphics();
         // The tile is filled first with the background under x, y or with the gem's colour, so
         // transparent parts of the gem frame show that rather than older pixels.
         if (background != null) {
            scratch.drawImage(background, -x, -y, Graphics.TOP | Graphics.LEFT);
         } else if (gem != null) {
            scratch.setColor(gem.color);
            scratch.fillRect(0, 0, size, size);
         }

         scratch.drawImage(gemImage, -column * size, -row * size, Graphics.TOP | Graphics.LEFT);
         g.drawImage(scratchImage, x, y, Graphics.TOP | Graphics.LEFT);
      }

   }
}
