package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The canvas that the game's own screens and dialogs draw on.
 */
abstract class BaseCanvas extends Canvas {
}
