/*
 * Runs the play screen as one shared instance. queueKey stores key events under lock, and tick
 * replays them through handleKey. tick also advances the level, downloads a level over HTTP,
 * repeats held direction keys, records results once play stops, and asks for a repaint. The static
 * entry points (enterGame, resumeGame, resumeLevel, setLevel, goBack) set level and the parity
 * flags, then register the instance with Renderer. The level change itself happens on the next
 * tick that finds advancePending odd. Each stored check that fails writes a number to
 * GameClient.cipherTweak.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameState extends GameScreen {
   public static int level = 0;
   private static GameState instance = new GameState();
   /**
    * Rule: levelChecksum must equal new Random(level).nextInt(). Every change to level
    * updates both, and each advance checks the pair first. It starts at level 0 with the seed-0
    * value.
    */
   public static int levelChecksum = (new Random(0L)).nextInt();
   public static boolean needsRedraw = false;
   /**
    * Held state of each direction: set on press and cleared on release. All four are cleared
    * together whenever a level starts or a direction is freshly pressed in play, so no key stays
    * stuck.
    */
   private static boolean leftHeld;
   private static boolean rightHeld;
   private static boolean upHeld;
   private static boolean downHeld;
   /**
    * Ticks left before a held direction starts repeating. A fresh press during play sets it to 8,
    * and tick counts it down.
    */
   private static int pendingTicks;
   /**
    * Counts paints while paused is odd and drives the left icon blink in paint.
    */
   private static int blinkTicks;
   // Flags such as this one are kept as the parity of a random value: odd means set.
   public static int paused = 0;
   private static boolean loadRequested = false;
   /**
    * Shared with the download thread started in tick and with the static setters at the end of the
    * class.
    */
   private static HttpConnection connection = null;
   private static boolean connectionDone;
   private static DataInputStream responseStream;
   /**
    * Odd while the level came from a download or from the random-level code. Results of such
    * levels are not recorded when play stops.
    */
   public static int mode = 0;
   public static long sessionId = 0L;
   /**
    * Parallel arrays of queued key codes and press states. The first eventCount entries are
    * pending.
    */
   private static int[] queuedKeys = new int[20];
   private static boolean[] queuedStates = new boolean[20];
   private static int eventCount = 0;
   public static Object lock = new Object();
   /**
    * Odd means the next tick advances level by one. It is made even as soon as that tick starts
    * the advance.
    */
   private static int advancePending = 0;
   /**
    * paint draws nothing while this is false.
    */
   private static boolean visible = false;
   private static String infoText = "";
   /**
    * The text drawn at the last paint. paint compares it with infoText to decide whether to clear
    * the background.
    */
   private static String lastInfoText = "";
   public static Random rng = new Random();
   private static boolean pendingStart = false;
   /**
    * Copied from the parity of paused on every tick. paint uses it to decide whether Hud.render
    * runs.
    */
   private static boolean snowFalling = false;

   private static boolean debugMode = false;
   /**
    * Digits typed since the last non-digit key, read as a decimal number.
    */
   private static long cheatInput = 0L;
   /**
    * Odd after one code is typed. While odd, the star key reloads the current level during play,
    * and results are not saved with saveScores.
    */
   public static int cheatPhase = 0;

   private GameState() {
      this.updateInterval = 40;
      this.rightIcon = 3;
   }

   /**
    * A start requested by enterGame is applied here once. Level goes back to 0 and advancePending
    * is made odd, so the next tick advances to level 1.
    */
   public final void update() {
      Renderer.resume();
      if (pendingStart) {
         pendingStart = false;
         if (Scores.isLoading()) {
            visible = true;
         } else {
            visible = false;
            Scores.dirty = true;
            // An invalid pair only writes the number; level is still reset to 0 below, and the
            // checksum is left as it was.
            if ((new Random(level)).nextInt() != levelChecksum) {
               GameClient.cipherTweak = 10;
            } else {
               levelChecksum = (new Random(0L)).nextInt();
            }

            level = 0;
            // (x / 2) * 2 is always even, so adding 1 makes it odd even for negative values. That
            // is why every flag test uses % 2 != 0 rather than == 1.
            advancePending = (rng.nextInt() / 2) * 2 + 1;
         }
      }

      Scores.applyPalette();
      Renderer.pause();
   }

   public final void invalidate() {
      needsRedraw = true;
   }

   public final void queueKey(int keyCode, boolean pressed) {
      synchronized(lock) {
         // Grows the arrays by five slots when full: 20 queued events become room for 25, and the
         // existing entries are copied over first.
         if (eventCount >= queuedKeys.length) {
            int newLength = eventCount + 5;
            int[] newKeys = new int[newLength];
            boolean[] newFlags = new boolean[newLength];
            System.arraycopy(queuedKeys, 0, newKeys, 0, eventCount);
            System.arraycopy(queuedStates, 0, newFlags, 0, eventCount);
            queuedKeys = newKeys;
            queuedStates = newFlags;
         }

         queuedKeys[eventCount] = keyCode;
         queuedStates[eventCount] = pressed;
         eventCount++;
      }
   }

   /**
    * Codes 0 to 8 are the game's own key numbers, and the other cases are keypad codes. Presses
    * run actions and feed the code buffer; releases only clear held directions.
    */
   public void handleKey(int keyCode, boolean pressed) {
      if (pressed) {
         switch(keyCode) {
         case 0:
            leftHeld = true;
            // While stopped, a press calls the hold variant unless the opposite direction is held.
            // During play it moves once, clears the other held directions and starts the repeat
            // delay.
            if (paused % 2 != 0) {
               if (!rightHeld) {
                  Scores.holdLeft();
               }
            } else {
               Scores.moveLeft();
               rightHeld = false;
               upHeld = false;
               downHeld = false;
               pendingTicks = 8;
            }
            break;
         case 1:
            rightHeld = true;
            if (paused % 2 != 0) {
               if (!leftHeld) {
                  Scores.holdRight();
               }
            } else {
               Scores.moveRight();
               leftHeld = false;
               upHeld = false;
               downHeld = false;
               pendingTicks = 8;
            }
            break;
         case 2:
            upHeld = true;
            if (paused % 2 != 0) {
               if (!downHeld) {
                  Scores.holdUp();
               }
            } else {
               Scores.moveUp();
               leftHeld = false;
               rightHeld = false;
               downHeld = false;
               pendingTicks = 8;
            }
            break;
         case 3:
            downHeld = true;
            if (paused % 2 != 0) {
               if (!upHeld) {
                  Scores.holdDown();
               }
            } else {
               Scores.moveDown();
               leftHeld = false;
               rightHeld = false;
               upHeld = false;
               pendingTicks = 8;
            }
            break;
         case 4:
         case Canvas.KEY_NUM3:
         case Canvas.KEY_NUM5:
            // Acts only during play. Keys 3 and 5 also append a digit to the code buffer below.
            if (paused % 2 == 0) {
               Scores.pressAction();
               if (Scores.vibrateOnHit) {
                  MusicPlayer.vibrate();
               }
            }
            break;
         case 7:
         case Canvas.KEY_STAR:
            // While stopped, a level from download or the random code (mode odd) returns through
            // goBack. Otherwise the results screen is shown.
            if (paused % 2 != 0) {
               if (mode % 2 != 0) {
                  goBack();
               } else {
                  MainMenuScreen.showResults();
               }
            } else if (mode % 2 == 0 && cheatPhase % 2 != 0) {
               Scores.loadLevel(level, false);
               Scores.resize(Renderer.getDisplayWidth(), Renderer.getDisplayHeight());
               needsRedraw = true;
            }
            break;
         case 8:
         case Canvas.KEY_POUND:
            // Paints the current frame into a fresh full-screen image before the game menu opens.
            // needsRedraw makes paint clear the whole background first.
            Progress.buffer = Image.createImage(getWidth(), getHeight());
            Graphics graphics = Progress.buffer.getGraphics();
            needsRedraw = true;
            this.paint(graphics);
            Progress.showGameMenu();
            break;
         case Canvas.KEY_NUM0:
            if (paused % 2 == 0) {
               // Only flags the request; the prompt and the download run in the next tick.
               loadRequested = true;
            }
            break;
         case Canvas.KEY_NUM1:
            if (paused % 2 == 0) {
               Scores.undoPress();
               if (Scores.vibrateOnHit) {
                  MusicPlayer.vibrate();
               }
            }
            break;
         case Canvas.KEY_NUM2:
            // Each paging and palette key wraps its Scores call in Renderer.resume and
            // Renderer.pause, like the other blocks in this class that change Scores.
            Renderer.resume();
            Scores.pageUp();
            needsRedraw = true;
            Renderer.pause();
            break;
         case Canvas.KEY_NUM4:
            Renderer.resume();
            Scores.pageLeft();
            needsRedraw = true;
            Renderer.pause();
            break;
         case Canvas.KEY_NUM6:
            Renderer.resume();
            Scores.pageRight();
            needsRedraw = true;
            Renderer.pause();
            break;
         case Canvas.KEY_NUM7:
            Renderer.resume();
            Scores.previousPalette();
            needsRedraw = true;
            Renderer.pause();
            break;
         case Canvas.KEY_NUM8:
            Renderer.resume();
            Scores.pageDown();
            needsRedraw = true;
            Renderer.pause();
            break;
         case Canvas.KEY_NUM9:
            Renderer.resume();
            Scores.nextPalette();
            needsRedraw = true;
            Renderer.pause();
         }

         // Keys 2 to 9 append a digit to the code sequence; any other key resets it.
         int digit = 0;
         switch(keyCode) {
         case Canvas.KEY_NUM1:
            // Key 1 maps to 0, so, like a non-digit key, it resets the buffer below.
            digit = 0;
            break;
         case Canvas.KEY_NUM2:
            digit = 2;
            break;
         case Canvas.KEY_NUM3:
            digit = 3;
            break;
         case Canvas.KEY_NUM4:
            digit = 4;
            break;
         case Canvas.KEY_NUM5:
            digit = 5;
            break;
         case Canvas.KEY_NUM6:
            digit = 6;
            break;
         case Canvas.KEY_NUM7:
            digit = 7;
            break;
         case Canvas.KEY_NUM8:
            digit = 8;
            break;
         case Canvas.KEY_NUM9:
            digit = 9;
         }

         // A code matches only when typed right after a reset. Typing 8, 4, 2, 7, 2 builds 8, 84,
         // 842, 8427, 84272 and toggles sound, but a stray 5 first gives 584272, which matches
         // nothing.
         if (digit != 0) {
            cheatInput = cheatInput * 10L + digit;
            // Starts a random level for a new sessionId, in play and with mode odd, so its result
            // is not recorded.
            if (cheatInput == 24453835L) {
               cheatInput = 0L;
               Renderer.resume();
               paused = (rng.nextInt() / 2) * 2;
               ++sessionId;
               Scores.randomLevel(sessionId);
               mode = (rng.nextInt() / 2) * 2 + 1;
               Scores.resize(Renderer.getDisplayWidth(), Renderer.getDisplayHeight());
               instance.leftIcon = -1;
               needsRedraw = true;
               leftHeld = false;
               rightHeld = false;
               upHeld = false;
               downHeld = false;
               Renderer.pause();
               needsRedraw = true;
               visible = true;
            } else if (cheatInput == 84272L) {
               cheatInput = 0L;
               MusicPlayer.soundEnabled = !MusicPlayer.soundEnabled;
            } else if (cheatInput == 332846633L) {
               // Makes cheatPhase odd and writes 1 to GameClient.cipherTweak.
               cheatInput = 0L;
               Renderer.resume();
               Renderer.pause();
               GameClient.cipherTweak = 1;
               cheatPhase = (rng.nextInt() / 2) * 2 + 1;
            } else if (cheatInput == 265677L) {
               cheatInput = 0L;
               // Applies a fresh random palette.
               Renderer.resume();
               Scores.randomPalette(new Random());
               Scores.applyPalette();
               Renderer.pause();
            } else if (cheatInput == 66737669L) {
               cheatInput = 0L;
               // Enlarges the Hud by one step and rebuilds it.
               Renderer.resume();
               Hud.scale++;
               Hud.init();
               Renderer.pause();
            } else if (cheatInput == 2532756446L) {
               // Clears the stored user name and password.
               cheatInput = 0L;
               Navigator.storedUserName = "";
               Navigator.storedPassword = "";
               Navigator.refresh();
            } else if (cheatInput == 737384263L) {
               // Resets saved progress to level 0 with matching hashes and checksum, clears the
               // stored credentials, saves it all, and shows the Progress screen.
               cheatInput = 0L;
               Renderer.resume();
               Scores.levelHash = (new Random(0L)).nextInt();
               Scores.maxLevel = 0;
               Scores.scores[0] = 0;
               Scores.checksum = Scores.computeChecksum();
               Navigator.storedUserName = "";
               Navigator.storedPassword = "";
               mode = 1;
               Cursor.row = 0;
               Cursor.column = 0;
               Progress.screen.handleKey(Progress.screen.keyCodeFor(1), false);
               Scores.saveScores();
               Scores.saveProgress();
               Navigator.refresh();
               Renderer.pause();
               Progress.show();
            } else if (cheatInput == 6697669L) {
               // Toggles debugMode, which makes paint clear the background and draw the Hud on
               // every frame.
               cheatInput = 0L;
               Hud.init();
               debugMode = !debugMode;
            } else if (cheatInput == 737837L) {
               cheatInput = 0L;
               ServerUrlForm.show();
            } else if (cheatInput == 929292L) {
               cheatInput = 0L;
               MainScreen.setState(3);
            }
         } else {
            cheatInput = 0L;
         }
      } else {
         // A release only clears the held state, which ends the repeat in tick.
         switch(keyCode) {
         case 0:
            leftHeld = false;
            break;
         case 1:
            rightHeld = false;
            break;
         case 2:
            upHeld = false;
            break;
         case 3:
            downHeld = false;
         }
      }

   }

   public final void tick() {
      // The advance runs once per request, because the flag is made even before anything else.
      if (advancePending % 2 != 0) {
         advancePending = (rng.nextInt() / 2) * 2;
         Renderer.resume();
         paused = (rng.nextInt() / 2) * 2;
         // The current level must match its stored hash before it may advance.
         if ((new Random(level)).nextInt() != levelChecksum) {
            GameClient.cipherTweak = 5;
         } else {
            // From level 3 with a valid pair, levelChecksum becomes new Random(4).nextInt() and
            // level becomes 4. With an invalid pair, the same level is reloaded below.
            levelChecksum = (new Random(level + 1)).nextInt();
            ++level;
         }

         Scores.loadLevel(level, true);

         // Above level 20, on about half the calls, a missing MIDlet-Jar-Size attribute writes -11
         // to GameClient.cipherTweak.
         if (Scores.maxLevel > 20 && Math.abs((new Random()).nextInt()) % 2 == 0 && ((MIDlet)GameMIDlet.midlet).getAppProperty("MIDlet-Jar-Size") == null) {
            GameClient.cipherTweak = -11;
         }

         // An advanced level is a normal one, so its result will be recorded.
         mode = (rng.nextInt() / 2) * 2;
         Scores.resize(Renderer.getDisplayWidth(), Renderer.getDisplayHeight());
         instance.leftIcon = -1;
         needsRedraw = true;
         leftHeld = false;
         rightHeld = false;
         upHeld = false;
         downHeld = false;
         Renderer.pause();
         needsRedraw = true;
         visible = true;
      }

      // Replays the queued events in order. Keys pressed during a tick wait for the next one.
      synchronized(lock) {
         for(int i = 0; i < eventCount; ++i) {
            this.handleKey(queuedKeys[i], queuedStates[i]);
         }

         eventCount = 0;
      }

      snowFalling = paused % 2 != 0;
      if (loadRequested) {
         loadRequested = false;
         final String levelUrl = LevelDownloadForm.promptLevelUrl();
         if (levelUrl != null) {
            beginFrame();
            Renderer.resume();
            connectionDone = false;
            responseStream = null;
            (new Thread() {
               public final void run() {
                  try {
                     connection = (HttpConnection)Connector.open(levelUrl);
                     int responseCode;
                     if ((responseCode = connection.getResponseCode()) != 200) {
                        connection.close();
                        throw new IOException("HTTP response code: " + responseCode);
                     }

                     responseStream = connection.openDataInputStream();
                  } catch (Exception e) {
                     responseStream = null;
                     connectionDone = true;
                  }

               }
            }).start();

            // Wait up to 30 seconds for the download thread to connect or fail.
            int waited = 0;
            Object waitLock = new Object();
            // Waits on a private lock that nothing notifies, so each pass sleeps one second. The
            // loop ends after 30 passes, once the thread reports, or on an interrupt.
            while (waited++ < 30 && !connectionDone && responseStream == null) {
               try {
                  synchronized(waitLock) {
                     waitLock.wait(1000L);
                  }
               } catch (Exception e) {
                  break;
               }
            }

            if (responseStream != null) {
               // A level that fails to parse returns through goBack.
               if (!Scores.readLevel(responseStream, true)) {
                  try {
                     responseStream.close();
                     connection.close();
                  } catch (IOException e) {
                  }

                  Renderer.pause();
                  goBack();
               } else {
                  try {
                     responseStream.close();
                     connection.close();
                  } catch (IOException e) {
                  }

                  // A downloaded level counts like the random one: mode odd, so no result is
                  // recorded.
                  mode = (rng.nextInt() / 2) * 2 + 1;
                  Scores.resize(Renderer.getDisplayWidth(), Renderer.getDisplayHeight());
                  instance.leftIcon = -1;
                  needsRedraw = true;
                  leftHeld = false;
                  rightHeld = false;
                  upHeld = false;
                  downHeld = false;
                  Renderer.pause();
               }
            } else {
               // Covers both a failed connection and one that was still pending after the wait.
               Renderer.pause();
            }
         }
      }

      // Held direction keys repeat once the initial delay has run out.
      if (paused % 2 != 0 || Scores.isActive()) {
         --pendingTicks;
         // A press sets 8. The eighth tick then brings it to 0 and repeats, and because nothing
         // resets it while the key is held, every later tick repeats too. The two axes repeat
         // independently.
         if (pendingTicks <= 0) {
            if (leftHeld && !rightHeld) {
               if (paused % 2 != 0) {
                  Scores.holdLeft();
               } else {
                  Scores.moveLeft();
               }
            } else if (rightHeld && !leftHeld) {
               if (paused % 2 != 0) {
                  Scores.holdRight();
               } else {
                  Scores.moveRight();
               }
            }

            if (upHeld && !downHeld) {
               if (paused % 2 != 0) {
                  Scores.holdUp();
               } else {
                  Scores.moveUp();
               }
            } else if (downHeld && !upHeld) {
               if (paused % 2 != 0) {
                  Scores.holdDown();
               } else {
                  Scores.moveDown();
               }
            }
         }
      }

      if (paused % 2 == 0) {
         // Scores.pausedFlag returns the new paused flag. An odd value means play has just stopped,
         // so the result handling below runs once per stop.
         if ((paused = Scores.pausedFlag()) % 2 != 0) {
            Renderer.repaintCanvas();
            Renderer.resume();

            // Only normal levels record a score or progress.
            if (mode % 2 == 0) {
               int changed = 0;
               // Best scores are indexed by level - 1, so level 4 updates scores[3]. This happens
               // only when the new score is higher and the stored checksum still matches.
               if (Scores.getScore() > Scores.scores[level - 1]) {
                  if (Scores.computeChecksum() != Scores.checksum) {
                     GameClient.cipherTweak = 14;
                  } else {
                     Scores.scores[level - 1] = (short)Scores.getScore();
                     Scores.checksum = Scores.computeChecksum();
                     changed = 1;
                  }
               }

               // Both hashes must match before maxLevel or any save is touched.
               if ((new Random(Scores.maxLevel)).nextInt() != Scores.levelHash) {
                  GameClient.cipherTweak = 1;
               } else if ((new Random(level)).nextInt() != levelChecksum) {
                  GameClient.cipherTweak = 48;
               } else {
                  // Finishing level 6 with maxLevel 5 stores 6 and its hash, then saves progress.
                  if (level > Scores.maxLevel) {
                     Scores.levelHash = (new Random(level)).nextInt();
                     Scores.maxLevel = level;
                     changed = 1;
                  }

                  if (changed != 0) {
                     Scores.saveProgress();
                  }

                  if (cheatPhase % 2 == 0) {
                     Scores.saveScores();
                  }

                  Scores.dirty = false;
               }
            }

            Scores.updateScreen(true);
            Hud.reset();
            Renderer.pause();
         }
      } else {
         // While stopped, the screen is updated without the first-stop flag.
         Scores.updateScreen(false);
      }

      Renderer.repaintCanvas();
   }

   /**
    * Draws only while visible. While paused is odd, leftIcon flips between -1 and 0 on every
    * ninth paint, making the left soft key's icon blink.
    */
   public final void paint(Graphics graphics) {
      if (visible) {
         if (paused % 2 != 0 && blinkTicks++ >= 8) {
            blinkTicks = 0;
            instance.leftIcon = instance.leftIcon == -1 ? 0 : -1;
         }

         // Resets the clip so the full-screen fill below covers the whole display.
         graphics.setClip(0, 0, getWidth(), getHeight());
         String prefix;
         if (mode % 2 != 0) {
            prefix = "";
         } else {
            prefix = level + ": ";
         }

         infoText = prefix + Scores.getScore();
         // The background is cleared only when forced, while stopped, in debug mode, or when the
         // score text changed. Otherwise the board draws over the previous frame.
         if (needsRedraw || debugMode || paused % 2 != 0 || !lastInfoText.equals(infoText)) {
            graphics.setColor(0x409814);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            needsRedraw = false;
         }

         lastInfoText = infoText;
         Scores.drawBoard(graphics, 0, 0);
         if (snowFalling || debugMode) {
            Hud.render(graphics, 0, 0);
         }

         // The text is centred near the bottom. On a 176-pixel-wide screen, a 40-pixel text starts
         // at x 68, and it sits 5 pixels above Scores.bottomOffset.
         Fonts.bodyFont.drawString(graphics, (getWidth() - Fonts.bodyFont.getWidth(infoText)) / 2, getHeight() - Fonts.bodyFont.getHeight() - Scores.bottomOffset - 5, infoText);
      }
   }

   /**
    * Shows the screen as it is, leaving level and advancePending untouched.
    */
   public static void resumeGame() {
      visible = true;
      Scores.dirty = true;
      leftHeld = false;
      rightHeld = false;
      upHeld = false;
      downHeld = false;
      needsRedraw = true;
      Renderer.addScreen(instance);
   }

   /**
    * Hides the screen and leaves the level reset to the next update. advancePending is made even so
    * that tick does not advance before then.
    */
   public static void enterGame() {
      visible = false;
      pendingStart = true;
      Scores.dirty = true;
      leftHeld = false;
      rightHeld = false;
      upHeld = false;
      downHeld = false;
      needsRedraw = true;
      advancePending = (rng.nextInt() / 2) * 2;
      Renderer.addScreen(instance);
   }

   /**
    * Values above 999 leave play instead. Otherwise level becomes levelNumber - 1 and
    * advancePending odd, so the next tick advances to levelNumber: 4 sets level 3, then tick makes
    * it 4.
    */
   public static void resumeLevel(int levelNumber) {
      if (levelNumber > 999) {
         paused = (rng.nextInt() / 2) * 2;
         Scores.dirty = false;
         Progress.buffer = ImageBank.backgroundImage;
         if (cheatPhase % 2 == 0) {
            MainScreen.setState(2);
         } else {
            Progress.hideGameMenu();
         }

      } else {
         if (Scores.computeChecksum() != Scores.checksum) {
            GameClient.cipherTweak = 178;
         }

         visible = false;
         Scores.dirty = true;
         if ((new Random(level)).nextInt() != levelChecksum) {
            GameClient.cipherTweak = 10;
         } else {
            levelChecksum = (new Random(levelNumber - 1)).nextInt();
         }

         levelChecksum = (new Random(levelNumber - 1)).nextInt();
         level = levelNumber - 1;
         advancePending = (rng.nextInt() / 2) * 2 + 1;
         Renderer.addScreen(instance);
      }
   }

   /**
    * Plays levelNumber; a number past the last level goes on as a value above 999.
    */
   public static void setLevel(int levelNumber) {
      resumeLevel(levelNumber > Scores.scoreCount ? 1000 : levelNumber);
   }

   /**
    * Sets level one below the target and makes advancePending odd, so the next tick lands on the
    * target. In normal play at level 5 this gives 4 and tick reloads 5. With mode odd and maxLevel
    * 7 it gives 7, so tick plays 8.
    */
   public static void goBack() {
      visible = false;
      if ((new Random(level)).nextInt() != levelChecksum) {
         GameClient.cipherTweak = 10;
      }

      int previousLevel;
      if (mode % 2 != 0) {
         levelChecksum = (new Random(Scores.maxLevel)).nextInt();
         previousLevel = Scores.maxLevel;
      } else {
         System.out.println(level);
         levelChecksum = (new Random(level - 1)).nextInt();
         previousLevel = level - 1;
      }

      level = previousLevel;
      Scores.dirty = true;
      advancePending = (rng.nextInt() / 2) * 2 + 1;
      Renderer.addScreen(instance);
   }

   /**
    * These setters let other code hand over the connection, stream and done flag, and each returns
    * the value it stored.
    */
   public static HttpConnection setConnection(HttpConnection newConnection) {
      connection = newConnection;
      return connection;
   }

   public static HttpConnection getConnection() {
      return connection;
   }

   public static DataInputStream setStream(DataInputStream stream) {
      responseStream = stream;
      return responseStream;
   }

   public static boolean setConnectionDone(boolean done) {
      connectionDone = done;
      return connectionDone;
   }
}
