/*
 * Runs a countdown bar for a GameScreen2 by tracking elapsed milliseconds and turning them into a
 * pixel position, a remaining-time percentage written to screen.timeLeft, a fill colour and a
 * blinking frame. start() sets startTime so that the clock begins part-way through the level's
 * duration. update(now) recomputes the bar each frame from now minus startTime, and drawBar paints
 * it when it is dirty. On level 0 the clock does not advance by itself: elapsed time only moves
 * through addTime, and the bar is mirrored. onActivate moves startTime forward by any pause, so
 * paused time is not counted.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CountdownBar extends Component {

	private int totalTime;
	/**
	 * Divides totalTime per level, so with these values level 2 lasts half as long as levels 0 and
	 * 1.
	 */
	private final int[] speedFactors = new int[] { 1, 1, 2 };
	/**
	 * Percentage of the duration still left when a level starts, indexed by level; start() does
	 * not read entry 0.
	 */
	private final long[] startPercents = new long[] { 0, 60, 40 };
	/**
	 * timeLeft limits for colour changes; the fourth entry is the low-time limit used for warnings
	 * and the alarm.
	 */
	private final byte[] thresholds = new byte[] { 100, 50, 25, 10 };
	private final int[] barColors = new int[] { 65280, 0xffff00, 0xff0000 };
	private static final int[] warnColors = new int[] { 7722489, 45784, 255,
			192, 128 };

	private GameScreen2 screen;
	private int elapsedOffset;
	private int barPosition;
	private int lastBarPosition;
	private long startTime;
	private boolean running;
	private boolean resetPending;
	private int barColor;
	private boolean warning;
	private int frameIndex;
	private long lastFrameTime;
	private long lastAlarmTime;
	private Image skullImage;
	private int skullHalfWidth;

	/**
	 * Paints only when dirty. The part from x to filledEnd = x + width - barPosition gets the fill
	 * colour, and the rest gets the colour chosen by frameIndex, which blinks. The skull marker is
	 * centred on filledEnd while the clock runs. On level 0 the two colours swap roles.
	 */
	public final void drawBar(Graphics gfx) {
		if (this.dirty) {
			int fillColor;
			int bgColor;
			fillColor = this.barColor;
			if (this.warning)
				bgColor = GameScreen2.barColors[this.frameIndex];
			else {
				bgColor = CountdownBar.warnColors[this.frameIndex];
			}
			if (this.screen.getLevel() == 0) {
				fillColor = bgColor;
				bgColor = this.barColors[0];
			}
			int filledEnd = this.x + (this.width - this.barPosition);
			gfx.setColor(fillColor);
			gfx.fillRect(this.x, this.y, filledEnd - 1, this.height);
			int fillWidth = Math.min(this.barPosition + 1, this.x + this.width
					- filledEnd);
			gfx.setColor(bgColor);
			gfx.fillRect(filledEnd, this.y, fillWidth, this.height);
			int heightMinus1 = this.height - 1;
			gfx.setColor(4210752);
			gfx.drawRect(this.x, y, this.width, heightMinus1);
			gfx.drawRect(filledEnd, this.y, fillWidth, heightMinus1);
			int endX = this.x + this.width + 1;
			int topY = this.y - 1;
			int bottomY = this.y + this.height;
			gfx.setColor(0);
			gfx.drawLine(this.x, topY, endX, topY);
			gfx.drawLine(this.x, bottomY, endX, bottomY);
			int skullX = filledEnd - this.skullHalfWidth + 2;
			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			if (this.running)
				gfx.drawImage(this.skullImage, skullX, topY, 20);
			this.dirty = false;
		}
	}

	public final void initMenu() {
		this.totalTime = 180000;
		this.skullImage = MainCanvas.loadImage("skull.png", false);
		this.skullHalfWidth = this.skullImage.getWidth() / 2;
	}

	/**
	 * Ends in state 1, because start(true) sets it, with an empty bar and running false. update
	 * then holds the clock at its start offset until startClock().
	 */
	public final void reset() {
		this.setState((byte) 0);
		this.barPosition = 0;
		this.barColor = this.barColors[0];
		this.start(true);
		this.running = false;
	}

	public final boolean isLowTime() {
		if (this.screen.getLevel() != 0) {
			if (this.screen.timeLeft < thresholds[3] && this.screen.timeLeft > 0) {
				return true;
			}
		}
		return false;

	}

	public final void startClock() {
		this.running = true;
		this.repaint();
	}

	/**
	 * The offset is the elapsed time matching the level's start percentage. For level 1 with
	 * 180000 ms it is 180000 * (100 - 60) / 100 = 72000 ms, which updateBar turns into 60 percent
	 * left. With reset set, resetPending makes the next updateBar repaint and skip the colour and
	 * time-up checks.
	 */
	public final void start(boolean reset) {
		this.setState((byte) 1);
		long now = System.currentTimeMillis();
		if (this.screen.getLevel() != 0) {
			long startPercent = this.startPercents[this.screen.getLevel()];
			this.elapsedOffset = (int) (this.getDuration() * (100L - startPercent) / 100L);
		} else {
			this.elapsedOffset = 0;
		}
		this.startTime = now - this.elapsedOffset;
		if (reset) {
			this.resetPending = true;

			MainCanvas.getInstance().playMidi(4, false);

		}
	}

	/**
	 * delta is a percentage of the duration, so on level 1 a delta of 10 is 18000 ms. On levels
	 * other than 0 it pushes startTime later, which lowers elapsed time and raises timeLeft. On
	 * level 0 it adds to elapsed time, which fills the mirrored bar.
	 */
	public final void addTime(int delta) {
		int adjustedDelta = delta * this.getDuration() / 100;
		if (MainCanvas.getInstance().isPaused())
			adjustedDelta <<= 2;
		if (this.screen.getLevel() != 0) {
			this.startTime += adjustedDelta;
		} else {
			this.updateBar(this.elapsedOffset + adjustedDelta);
		}
	}

	/**
	 * barPosition = elapsed * (width / 2) / (duration / 2), clamped to 0..width. For example,
	 * width 200, elapsed 72000 and duration 180000 give 80. A duration below 2 divides by zero.
	 */
	private void updateBar(int elapsed) {
		this.elapsedOffset = elapsed;
		int halfWidth = this.width / 2;
		this.barPosition = this.elapsedOffset * halfWidth
				/ (this.getDuration() / 2);
		this.barPosition = Math.max(Math.min(this.barPosition, this.width), 0);
		if (this.screen.getLevel() == 0) {
			this.barPosition = this.width - this.barPosition;
		}
		if (this.barPosition != this.lastBarPosition || this.resetPending) {
			this.repaint();
			this.lastBarPosition = this.barPosition;
		}
		int remainingWidth = this.width - this.barPosition;
		// timeLeft is the remaining width as a percentage, 0..100. With width
		// 200 and barPosition 80 it is 60.
		this.screen.timeLeft = Math.min(
				Math.max(remainingWidth * 100 / this.width, 0), 100);
		if (!this.resetPending) {
			if ((this.screen.timeLeft <= 0) && (this.screen.getLevel() != 0)) {
				this.screen.timeUp();
			} else {
				// Later thresholds overwrite earlier ones, so the smallest threshold above
				// timeLeft decides. A timeLeft of 30 gives barColors[1] and 20 gives barColors[2],
				// while 100 matches none and keeps the current colour.
				for (int i = 0; i < 3; i++) {
					if (this.screen.timeLeft < this.thresholds[i]) {
						this.barColor = this.barColors[i];
					}
				}
			}
			this.warning = (this.screen.timeLeft < this.thresholds[3]);
		}

		this.resetPending = false;
	}

	private int getDuration() {
		// Needs initMenu to have set totalTime and a level within 0..2.
		return this.totalTime / this.speedFactors[this.screen.getLevel()];
	}

	public final void update(long now) {
		// Runs only in state 1 and when no pause start is recorded.
		if ((this.getState() == 1) && (this.pauseStart == 0L)) {
			if (this.screen.getLevel() != 0) {
				// Until startClock() sets running, startTime follows now, which holds the elapsed time
				// fixed.
				if (!this.running) {
					this.startTime = now - this.elapsedOffset;
				}
				this.updateBar((int) (now - this.startTime));
			} else {
				this.updateBar(this.elapsedOffset);
			}
			// Steps the blink frame through 0..4 every 125 ms, one step per entry of warnColors.
			if (now - this.lastFrameTime > 125L) {
				this.frameIndex = ((frameIndex + 1) % 5);
				this.lastFrameTime = now;
				this.repaint();
			}

			// While isLowTime holds, sound 3 is requested at most every 1.5 s.
			if ((isLowTime()) && (now - this.lastAlarmTime > 1500L)) {
				MainCanvas.getInstance().playMidi(3, false);
				this.lastAlarmTime = now;
			}

		}
	}

	public final void onActivate(boolean reset, long now) {
		// Only when resuming, not resetting, is the pause length added to startTime and
		// lastFrameTime, so the bar and the blink continue where they stopped.
		if ((!reset) && (this.pauseStart != 0L)) {
			long pauseDuration = now - this.pauseStart;
			this.startTime += pauseDuration;
			this.lastFrameTime += pauseDuration;
		}
		super.onActivate(reset, now);
	}

	CountdownBar(GameScreen2 screen) {
		this.screen = screen;
	}
}
