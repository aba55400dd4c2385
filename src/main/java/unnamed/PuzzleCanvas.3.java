package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class PuzzleCanvas extends GameCanvas {
   static Graphics graphics;
   static PuzzleCanvas instance;
   static int screenWidth;
   private static int currentPlayer;
   private static int limitY;
   static boolean paused = false;
   static Image[] images = new Image[161];
   static String[] strings = new String[179];
   private static int cellCount = "".length();
   static final char separator = (char)(cellCount - 1);
   static final int cellSize;
   static final int cellHalfSize;
   private static int pieceStart;
   static final int levelCount;
   static final int bottomMargin;
   static final int boardLeft;
   static final int blockedLayer;
   static final int boardSize2;
   static final int panelSize = cellCount + PuzzleCanvas.extraLayerCount;
   static final short[] board = new short[400];
   static final int[] quadBuffer = new int[4];
   private static int freeMask = (1 << cellCount) - 1;
   static final long[] bitboards = new long[panelSize];
   static final long[] scratchMasks = new long[panelSize];
   private static long[] savedStates = new long[panelSize];
   static final int[] ageCounters = new int[36];
   static final long[] groupMasks = new long[13];
   static final int[] groupLayers = new int[13];
   private static int[] blinkTimers = new int[36];
   private static int[] blinkStates = new int[36];
   private static int[] colHits = new int[36];
   private static int[] colMarks = new int[36];
   private static int[] undoStack = new int[36];
   static final int[] cellStates = new int[36];
   static int selectedCell = -1;
   static int bonusCounter = 0;
   static int pivotColumn = -1;
   static boolean pivotSet = false;
   static int selectedColumn = -1;
   static int selectedCount = -1;
   static boolean busy = false;
   static long bitMask = 0L;
   static int groupCount;
   static int homeBase;
   static int homeTarget;
   static int homeEnd = -1;
   static int awayEnd = -1;
   static int homeShift;
   static int awayShift;
   static int momentum;
   static int comboCount = 0;
   static int comboLimit;
   static int cursorRow;
   static int cursorColumn;
   static int hintCol;
   static int hintRow;
   static boolean autoHint = true;
   private static int frameTick;
   static int homeSeat = -1;
   static int awaySeat = 3;
   private static long dirtyBits = 0L;
   private static int[] cellPositions = new int[32];
   private static int ageLimit;

   static void updateBoard() {
      if(board[0] > 0) {
         int obstaclesDestroyed = 0;
         int gridItem = 1;
         short boardWidth = board[0];
         int directionIndex = 0;

         // each group holds boardWidth entries per attribute, eight attributes in a row
         for(int i = 1; i <= obstaclesDestroyed + boardWidth + 1; ++i) {
            if(i == obstaclesDestroyed + boardWidth + 1) {
               ++gridItem;
               if((obstaclesDestroyed = i + (boardWidth << 3) - boardWidth) + 1 >= board.length && gridItem > bonusCounter || (boardWidth = board[obstaclesDestroyed]) <= 0 || gridItem > bonusCounter) {
                  break;
               }

               i = obstaclesDestroyed;
            } else if(board[i] != -1) {
               short piecePosX = board[i + (boardWidth << 1) - boardWidth];
               int pieceHorizontalSpeed = 0;
               short pieceVerticalSpeed = board[i + boardWidth * 3 - boardWidth];
               short pieceDirection = board[i + boardWidth * 6 - boardWidth];
               short pieceInertia = board[i + boardWidth * 7 - boardWidth];
               short pieceBounceFrames = board[i + boardWidth * 5 - boardWidth];
               short pieceType = board[i + boardWidth * 8 - boardWidth];
               short pieceGravity = board[i + boardWidth - boardWidth];
               if(pieceType == 1) {
                  if(pieceGravity == 0) {
                     int accel = 0;
                     int maxOverallSpeed = 0;
                     int y;
                     if(pieceInertia > 0) {
                        if((y = Math.min(pieceInertia + pieceBounceFrames, 25)) != 0) {
                           int distance = Math.abs(100 * (10 - piecePosX));
                           if(piecePosX < 10) {
                              distance = -distance;
                           }

                           accel = distance / (100 * (pieceVerticalSpeed - 280) / y);
                        }
                     } else {
                        accel = (board[i + boardWidth * 6 - boardWidth] = (short)(pieceDirection - pieceBounceFrames));
                     }

                     if(accel > 0) {
                        y = (board[i + boardWidth * 7 - boardWidth] = (short)(pieceInertia - pieceBounceFrames));
                     } else {
                        y = Math.min(pieceInertia + pieceBounceFrames, 25);
                        board[i + boardWidth * 7 - boardWidth] = (short)y;
                     }

                     board[i + boardWidth * 3 - boardWidth] = (short)(pieceVerticalSpeed + y);
                     int maxSpeed = Math.min(pieceBounceFrames + 1, 10);
                     board[i + boardWidth * 5 - boardWidth] = (short)maxSpeed;
                     board[i + (boardWidth << 1) - boardWidth] = (short)(piecePosX + accel);
                     if(board[i + boardWidth * 3 - boardWidth] >= 280 || board[i + (boardWidth << 1) - boardWidth] >= currentPlayer << 1 || board[i + (boardWidth << 1) - boardWidth] < -currentPlayer) {
                        if(++comboCount >= comboLimit && gameState.mode != 4) {
                           gameState.flipped = !gameState.scripted;
                           comboCount = comboLimit;
                        }

                        board[i + boardWidth - boardWidth] = -1;
                     }
                  } else {
                     board[i + boardWidth * 3 - boardWidth] += 2;
                     board[i]--;
                  }
               } else if(pieceType == 3) {
                  short flightTime = ++board[i + boardWidth - boardWidth];
                  int originX = pieceDirection + toIntFixed(multiplyFixed(cellPositions[directionIndex], 1024 * ((flightTime << 3) + 18)));
                  int originY = pieceInertia + toIntFixed(multiplyFixed(cellPositions[directionIndex + 1], 1024 * ((flightTime << 3) + 18)));
                  board[i + (boardWidth << 1) - boardWidth] = (short)originX;
                  board[i + boardWidth * 3 - boardWidth] = (short)originY;
                  if(flightTime >= 12) {
                     board[i + boardWidth - boardWidth] = -1;
                  }

                  directionIndex += 2;
               } else if(pieceType == 4) {
                  board[i + boardWidth - boardWidth]++;
                  short fallSpeed = ++board[i + boardWidth * 5 - boardWidth];
                  short drift = --board[i + boardWidth * 6 - boardWidth];
                  board[i + (boardWidth << 1) - boardWidth] += drift;
                  if(pieceInertia < 0) {
                     board[i + boardWidth * 3 - boardWidth] += pieceInertia - fallSpeed;
                  } else {
                     board[i + boardWidth * 3 - boardWidth] += pieceInertia + fallSpeed;
                  }

                  short posY = board[i + boardWidth * 3 - boardWidth];
                  short posX = board[i + (boardWidth << 1) - boardWidth];
                  if(posY < 0 || posY > limitY || posX < 0 || posX > currentPlayer || board[i + boardWidth - boardWidth] > 4) {
                     board[i + boardWidth - boardWidth] = -1;
                  }
               } else if(pieceType == 5) {
                  board[i + boardWidth - boardWidth]++;
                  board[i + boardWidth * 5 - boardWidth]++;
                  board[i + (boardWidth << 1) - boardWidth] += pieceDirection;
                  board[i + boardWidth * 3 - boardWidth] += pieceInertia;
                  short posY = board[i + boardWidth * 3 - boardWidth];
                  short posX = board[i + (boardWidth << 1) - boardWidth];
                  if(posY < 0 || posY > limitY || posX < 0 || posX > currentPlayer || board[i + boardWidth - boardWidth] >= board[i + (boardWidth << 2) - boardWidth]) {
                     board[i + boardWidth - boardWidth] = -1;
                  }
               } else if(pieceType == 2) {
                  short maxRaycastTime = ++board[i + boardWidth * 5 - boardWidth];
                  short maxSpeedY = board[i + boardWidth * 7 - boardWidth] += maxRaycastTime;
                  short drift = --board[i + boardWidth * 6 - boardWidth];
                  board[i + (boardWidth << 1) - boardWidth] += drift;
                  board[i + boardWidth * 3 - boardWidth] -= maxSpeedY;
                  short accY = board[i + boardWidth * 3 - boardWidth];
                  short accX = board[i + (boardWidth << 1) - boardWidth];
                  if(accY < 0 || accY > limitY || accX < 0 || accX > currentPlayer) {
                     board[i + boardWidth - boardWidth] = -1;
                  }
               }
            }
         }
      }

      int firstSlot = 0;
      int obstaclesDestroyed1 = 0;
      int baseOffset = 0;
      short boardWidth;
      // once every entry of the first group is finished, drop that group
      if((boardWidth = board[0]) > 0) {
         for(int i = 1; i <= baseOffset + boardWidth + 1 && board[i + boardWidth - boardWidth] == -1; ++i) {
            if(board[i + boardWidth - boardWidth] == -1) {
               ++obstaclesDestroyed1;
            }

            if(obstaclesDestroyed1 == boardWidth) {
               int nextGroup = baseOffset + boardWidth + 1 + (boardWidth << 3) - boardWidth;
               if(bonusCounter == 1 || nextGroup >= board.length) {
                  board[firstSlot] = -1;
                  bonusCounter = 0;
                  break;
               }

               if(board[nextGroup] <= 0) {
                  board[firstSlot] = -1;
                  bonusCounter = 0;
                  break;
               }

               for(int k = nextGroup; k < board.length; ++k) {
                  board[k - nextGroup] = board[k];
                  board[k] = -1;
               }

               --bonusCounter;
               break;
            }
         }
      }

      if(momentum < 0) {
         momentum += Math.min(-momentum, Math.max(-momentum / 5, 10));
      } else if(momentum > 0) {
         momentum -= Math.min(momentum, Math.max(momentum / 5, 10));
      }

      for(int i = 0; i < 36; ++i) {
         if(frameTick == 0) {
            ++ageCounters[i];
            dirtyBits |= 1L << i;
         }

         if(ageCounters[i] >= ageLimit) {
            ageCounters[i] = 0;
         }

         if(colHits[i] != -2) {
            ++colHits[i];
            if(colHits[i] == 8) {
               colHits[i] = -2;
               colMarks[i] = -1;
            }
         }

         if(blinkTimers[i] != -2) {
            ++blinkTimers[i];
            if(blinkTimers[i] == 3) {
               colHits[i] = -1;
            }

            if(blinkTimers[i] == 4) {
               blinkTimers[i] = -2;
               blinkStates[i] = -1;
            }
         }
      }

      frameTick = (frameTick + 1) % 4;
   }

   static boolean trySolve(long[] bits, long mask, boolean strict) {
      int solveAttempts = 0;
      int savedCell = selectedCell;
      boolean savedPivot = pivotSet;
      long savedBlocked = bits[blockedLayer];
      int foundCell;

      while(true) {
         int free = freeMask;
         int cellIndex = 0;
         boolean pickedThisLevel = true;
         int level = 0;
         int count = 0;
         int total;
         if(mask != -1L) {
            total = bitCountLong(mask);
         } else {
            total = 36;
         }

         // fill the cells one by one, backtracking when no colour fits
         while(true) {
            long longCellIndex = 1L << level;
            boolean nextLevel = (mask & longCellIndex) != 0L;
            boolean moved = false;
            if(nextLevel) {
               while(free != 0) {
                  int cell;
                  if(!gameState.scripted) {
                     int idx = nextRandom(bitCount(free));
                     int loc = -1;

                     for(cell = 0; cell < cellCount; ++cell) {
                        if((1 << cell & free) != 0 && ++loc == idx) {
                           break;
                        }
                     }
                  } else {
                     cell = "".charAt(gameState.tableRow * 3 + count);
                  }

                  free &= ~(1 << cell);
                  setOnly(bits, cell, longCellIndex);
                  if(!gameState.scripted) {
                     int row = level / 6;
                     int column = level % 6;
                     boolean valid;
                     // reject a colour that would line up with two equal cells already placed
                     check: {
                        if(!strict) {
                           if(cell == separator) {
                              valid = false;
                              break check;
                           }
                        } else if(cell == separator && bitCountLong(bits[separator]) > 3) {
                           valid = false;
                           break check;
                        }

                        if(row != 0 && column != 0) {
                           long pattern = 66L << level - 6 - 1;
                           if((mask & pattern) == pattern && (bits[cell] & pattern) == pattern) {
                              valid = false;
                              break check;
                           }

                           pattern = 65L << level - 6 - 1;
                           if((mask & pattern) == pattern && (bits[cell] & pattern) == pattern) {
                              valid = false;
                              break check;
                           }
                        }

                        if(row != 0) {
                           long pattern = 3L << level - 6;
                           if((mask & pattern) == pattern && (bits[cell] & pattern) == pattern) {
                              valid = false;
                              break check;
                           }

                           if(column != 0) {
                              pattern = 3L << level - 6 - 1;
                              if((mask & pattern) == pattern && (bits[cell] & pattern) == pattern) {
                                 valid = false;
                                 break check;
                              }
                           }
                        }

                        if(column > 1) {
                           long pattern = 3L << level - 2;
                           if((mask & pattern) == pattern && (bits[cell] & pattern) == pattern) {
                              valid = false;
                              break check;
                           }
                        }

                        if(row > 1) {
                           long pattern = 65L << level - 12;
                           valid = !((mask & pattern) == pattern && (bits[cell] & pattern) == pattern);
                        } else {
                           valid = true;
                        }
                     }

                     if(!valid || count == total - 1 && mask == -1L && !findFirstMove(bits)) {
                        continue;
                     }
                  }

                  ++count;
                  int wall = pieceStart + nextRandom(5);
                  for(int layer = pieceStart; layer < levelCount; ++layer) {
                     clearBit(longCellIndex, layer, bitboards);
                  }

                  bitboards[wall] |= longCellIndex;
                  placeMask(longCellIndex, -1);
                  undoStack[level++] = free;
                  pickedThisLevel = true;
                  free = freeMask;
                  moved = true;
                  break;
               }
            } else if(pickedThisLevel) {
               undoStack[level++] = free;
               pickedThisLevel = true;
               free = freeMask;
               moved = true;
            }

            if(level >= 36) {
               break;
            }

            if(!moved) {
               if(level > 0) {
                  free = undoStack[--level];
                  pickedThisLevel = false;
                  continue;
               }

               return false;
            }
         }

         groupCount = 0;
         if(autoHint && mask != -1L && selectedCell < 0 && (gameState.playerCount > 1 || gameState.mode == 4)) {
            int colorMask = (1 << separator) - 1;

            for(int pickRow = 0; pickRow < 5; ++pickRow) {
               int pickCol = 0;
               while(pickCol < 5) {
                  // a filled 2x2 block
                  long block = 195L << pickRow * 6 + pickCol;
                  if((mask & block) != block || busy) {
                     ++pickCol;
                     continue;
                  }

                  int pos = pickRow * 6 + pickCol;
                  if('\0' < separator) {
                     int color;
                     int bitMaskTmp;
                     do {
                        color = nextRandom(separator);
                        bitMaskTmp = 1 << color;
                     } while((colorMask & bitMaskTmp) == 0);

                     colorMask = ~bitMaskTmp;
                     int start = pos % 6;
                     int yellowStates = 0;
                     int blueStates = 0;

                     for(int lc = start; lc < 36; lc += 6) {
                        if(cellStates[lc] < 0) {
                           ++yellowStates;
                        }

                        if(cellStates[lc + 1] < 0) {
                           ++blueStates;
                        }
                     }

                     selectedColumn = -1;
                     selectedCount = 0;
                     if(blueStates < yellowStates) {
                        selectedCount = yellowStates - blueStates;
                        selectedColumn = start + 1;
                     } else if(blueStates > yellowStates) {
                        selectedCount = blueStates - yellowStates;
                        selectedColumn = start;
                     }

                     int handCount = 0;
                     int blueCount = 0;
                     selectedCell = pos;
                     bitboards[blockedLayer] = 0L;

                     for(int lc = start + 30; lc >= 0; lc -= 6) {
                        if(cellStates[lc] < 0) {
                           ++handCount;
                           if(start == selectedColumn) {
                              if(handCount == 1) {
                                 bitboards[blockedLayer] |= 1L << lc;
                              } else if(handCount == 2) {
                                 selectedCell = lc;
                                 bitboards[blockedLayer] |= 1L << lc;
                              }
                           } else if(handCount == selectedCount + 1) {
                              bitboards[blockedLayer] |= 1L << lc;
                           } else if(handCount == selectedCount + 2) {
                              selectedCell = lc;
                              bitboards[blockedLayer] |= 1L << lc;
                           }
                        }

                        if(cellStates[lc + 1] < 0) {
                           ++blueCount;
                           if(start != selectedColumn) {
                              if(blueCount < 3) {
                                 bitboards[blockedLayer] |= 1L << lc + 1;
                              }
                           } else if(blueCount > selectedCount && blueCount < selectedCount + 3) {
                              bitboards[blockedLayer] |= 1L << lc + 1;
                           }
                        }
                     }

                     if(color < 0 || color >= separator) {
                        color = nextRandom(separator);
                     }

                     pivotColumn = color;
                     pivotSet = true;

                     for(int lc = 0; lc < panelSize; ++lc) {
                        if(lc != blockedLayer) {
                           bitboards[lc] &= ~bitboards[blockedLayer];
                        }
                     }

                     bitboards[color] |= bitboards[blockedLayer];
                     gameState.dirty = true;
                  }
                  break;
               }

               if(pivotSet) {
                  break;
               }
            }
         }

         if(selectedColumn >= 0) {
            for(int i = 0; i < selectedCount; ++i) {
               if(strict && bitCountLong(bits[separator]) < 3) {
                  quadBuffer[i] = nextRandom(cellCount);
               } else {
                  quadBuffer[i] = nextRandom(cellCount - 1);
               }
            }
         }

         if(mask == -1L || gameState.mode != 4 && gameState.playerCount > 1) {
            return true;
         }

         // make sure the generated board still allows a move
         System.arraycopy(bits, 0, savedStates, 0, savedStates.length);

         for(int i = 35; i >= 0; --i) {
            swapPair(savedStates, i);
         }

         if(!pivotSet && selectedColumn >= 0) {
            for(int i = 0; i < selectedCount; ++i) {
               setOnly(savedStates, quadBuffer[i], 1L << selectedColumn + (selectedCount - i - 1) * 6);
            }
         }

         foundCell = selectedCell;
         selectedCell = nextSetBit(savedStates[blockedLayer], 0);
         if(findFirstMove(savedStates)) {
            break;
         }

         if(solveAttempts++ > 10) {
            mask = -1L;
         }

         selectedCell = savedCell;
         pivotSet = savedPivot;
         bits[blockedLayer] = savedBlocked;
      }

      selectedCell = foundCell;
      return true;
   }

   static void swapPair(long[] bits, int col) {
      int depth = cellStates[col] >= 0?cellStates[col]:0;
      if(depth > 0) {
         for(int d = 0; d < depth; ++d) {
            int pos = col + d * 6;
            long bitA = 1L << pos;
            long bitB = 1L << pos + 6;
            int cellA = findRow(bitA, bits);
            int cellB = findRow(bitB, bits);
            if(cellA >= 0 && cellA < cellCount && cellB >= 0 && cellB < cellCount) {
               bits[cellA] &= ~bitA;
               if(cellB >= 0) {
                  bits[cellB] &= ~bitB;
                  bits[cellB] |= bitA;
               }

               bits[cellA] |= bitB;
               if(pos < 30) {
                  int tmp = ageCounters[pos];
                  ageCounters[pos] = ageCounters[pos + 6];
                  ageCounters[pos + 6] = tmp;
               }

               for(int layer = cellCount; layer < panelSize; ++layer) {
                  long acc = 0L;
                  if((bits[layer] & bitA) != 0L) {
                     acc |= bitB;
                  }

                  if((bits[layer] & bitB) != 0L) {
                     acc |= bitA;
                  }

                  bits[layer] &= ~(bitA | bitB);
                  bits[layer] |= acc;
               }
            }
         }
      }
   }

   static boolean findFirstMove(long[] bits) {
      boolean found = false;
      int direction = 0;

      while(direction < 6) {
         System.arraycopy(bits, 0, scratchMasks, 0, scratchMasks.length);
         int result;
         if((found = (result = scoreMirror(direction, scratchMasks, bits)) >= 0)) {
            hintCol = direction;
            cursorRow = direction;
            if((result & 256) != 0) {
               int landingBit = nextSetBit(bits[groupLayers[0]], direction * 6);
               result -= 256;
               int offset = landingBit + result;
               cursorColumn = landingBit % 6;
               hintRow = offset % 6;
            } else {
               int targetBit = nextSetBit(groupMasks[0], direction * 6);
               cursorColumn = targetBit % 6 + result;
               hintRow = targetBit % 6;
            }

            if(cursorColumn >= 6) {
               cursorColumn = (6 + cursorColumn) % 6;
            }

            groupCount = 0;
            return true;
         }

         direction++;
      }

      if(!found) {
         direction = 0;

         while(direction < 6) {
            System.arraycopy(bits, 0, scratchMasks, 0, scratchMasks.length);
            int result;
            if((found = (result = scoreMove(direction, scratchMasks, bits)) >= 0)) {
               int targetCell;
               if((result & 256) != 0) {
                  int startingCell = nextSetBit(bits[groupLayers[0]] & bitMask << direction, 0);
                  targetCell = nextSetBit(groupMasks[0] & bitMask << direction, 0);
                  cursorRow = startingCell / 6;
                  hintCol = targetCell / 6;
               } else {
                  targetCell = nextSetBit(groupMasks[0] & bitMask << direction, 0);
                  cursorRow = targetCell / 6 + result;
               }

               if(cursorRow >= 6) {
                  cursorRow %= 6;
               }

               hintCol = targetCell / 6;
               hintRow = direction;
               cursorColumn = direction;
               groupCount = 0;
               return true;
            }

            ++direction;
         }
      }

      groupCount = 0;
      return false;
   }

   static void prepareTurn(boolean candyCane) {
      if(candyCane) {
         int rdir = sideDirection(homeSeat, bitboards);
         homeBase = homeSeat;
         homeTarget = -1;
         homeEnd = rdir != 0?homeBase + rdir:-1;
         if((gameState.inputFlags & 4096) != 0 || hasKeyFlag(4096, 5)) {
            homeShift = -5;
            gameState.setPhase(9);
            setScreen(0);
         } else if((gameState.inputFlags & 8192) != 0 || hasKeyFlag(8192, 5)) {
            homeShift = 5;
            gameState.setPhase(9);
            setScreen(0);
         }
      } else {
         int rdir2 = edgeDirection(awaySeat, bitboards);
         homeBase = -1;
         homeTarget = awaySeat;
         awayEnd = rdir2 != 0?homeTarget + rdir2:-1;
         if((gameState.inputFlags & '\u4000') != 0 || hasKeyFlag('\u4000', 5)) {
            awayShift = -5;
            setScreen(0);
            gameState.setPhase(9);
         } else if((gameState.inputFlags & '\u8000') != 0 || hasKeyFlag('\u8000', 5)) {
            awayShift = 5;
            setScreen(0);
            gameState.setPhase(9);
         }
      }
   }

   static int scoreMove(int rval, long[] workMask, long[] origMask) {
      if(hasFreeNeighbor(workMask, rval)) {
         return -1;
      } else if(edgeDirection(rval, workMask) == 0) {
         for(int v = 1; v < 7; ++v) {
            shiftRow(rval, false, workMask, false);
            if(groupCount > 0) {
               return v;
            }
         }

         return -1;
      } else {
         int var12 = selectedCell;
         int var11 = selectedCell / 6;
         int var10 = 4 - selectedCell / 6;
         int var8 = -1;
         if(var11 != 0) {
            var8 = searchMove(rval, workMask, var12, var11, false);
         }

         if(var8 <= 0 && var10 != 0) {
            if(var11 != 0) {
               System.arraycopy(origMask, 0, workMask, 0, workMask.length);
            }

            var8 = searchMove(rval, workMask, var12, var10, true);
         }

         selectedCell = var12;
         return var8;
      }
   }

   static int scoreMirror(int n, long[] bits, long[] saved) {
      if(isBlocked(bits, n)) {
         return -1;
      } else if(sideDirection(n, bits) == 0) {
         for(int v = 1; v < 7; ++v) {
            shiftColumn(n, false, bits, false);
            if(groupCount > 0) {
               return v;
            }
         }

         return -1;
      } else {
         int var12 = selectedCell;
         int var11 = selectedCell % 6;
         int var10 = 4 - selectedCell % 6;
         int var8 = -1;
         if(var11 != 0) {
            var8 = searchSwap(n, bits, var12, var11, false);
         }

         if(var8 <= 0 && var10 != 0) {
            if(var11 != 0) {
               System.arraycopy(saved, 0, bits, 0, bits.length);
            }

            var8 = searchSwap(n, bits, var12, var10, true);
         }

         selectedCell = var12;
         return var8;
      }
   }
}
