/*
 * Animates falling snow with fixed-point trigonometry. loadSinCosTable fills a quarter-wave table
 * and calls init, which sizes the flake arrays from scale, so scale must be set before loading.
 * Each render call spawns flakes gradually and drifts them. It then turns the field about a
 * vertical axis by a wind-driven angle and projects each flake onto a sprite frame sized by depth.
 * Angles are degrees shifted left by 16.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public abstract class Hud {
    public static int scale = 1;
    private static int[] sinCosTable = null;
    private static int angle = 0;
    private static int targetWind;
    private static int currentWind;
    private static int windPhaseDuration;
    private static int[] posX;
    private static int[] posY;
    private static int[] posZ;
    private static int gustX;
    private static int gustY;
    private static int gustZ;
    private static Sprite flakeSprite = null;
    private static Random random = new Random();
    private static int gustTimer;
    private static boolean active;
    private static int snowCount;
    private static int spawnTimer;

    /**
     * Reads a header int and discards it, then reads 91 values for whole degrees 0 to 90. Any read
     * failure becomes a RuntimeException.
     */
    public static void loadSinCosTable(DataInputStream input) {
        sinCosTable = new int[91];
        try {
            input.readInt();
            for (int i = 0; i < sinCosTable.length; i++) {
                sinCosTable[i] = input.readInt();
            }
        } catch (Exception e) {
            throw new RuntimeException("Error to read SinCosTable");
        }
        Hud.init();
    }

    public static void init() {
        // Capacity is 50 flakes per scale unit, the same limit render uses for spawning.
        posX = new int[50*scale];
        posY = new int[50*scale];
        posZ = new int[50*scale];
        if (flakeSprite == null) {
            flakeSprite = new Sprite(ImageBank.snowflakeImage, 8, 8);
        }
        reset();
    }

    public static void render(Graphics g, int x, int y) {
        g.setColor(0xFFFFFF);

        if (active) {
            spawnTimer--;
            if (spawnTimer < 0) {
                // One flake is added every 10/scale frames until capacity is reached, and spawning
                // then stops until reset.
                spawnTimer = 10/scale;
                if (snowCount < 50*scale) {
                    snowCount++;
                    spawnFlake(snowCount - 1, 0, -8, 48*3, 1);
                } else {
                    active = false;
                }
            }
        }

        // Every 151 to 249 frames (nextInt % 50 can be negative), the vertical gust moves one
        // step, clamped to -4..0.
        if (gustTimer-- < 0) {
            gustZ += (random.nextInt() < 0) ? -1 : +1;
            if (gustZ < -4) {
                gustZ = -4;
            }
            if (gustZ > 0) {
                gustZ = 0;
            }
            gustTimer = 200 + random.nextInt() % 50;
        }
        if (windPhaseDuration-- < 0) {
            // Picks a new turn rate of just under 2 degrees per frame at most, in either direction
            // (512*256 is 2 shifted left 16), and holds it for 71 to 169 frames.
            targetWind = random.nextInt() % (512*256);
            windPhaseDuration = 120 + random.nextInt() % 50;
        } else {
            // Each frame, the current rate closes a sixteenth of the gap to the target, and the
            // clamps stop it from overshooting.
            int windRate = (targetWind - currentWind) / 16;
            if (currentWind < targetWind) {
                currentWind += windRate;
                if (currentWind > targetWind) {
                    currentWind = targetWind;
                }
            }
            if (currentWind > targetWind) {
                currentWind += windRate;
                if (currentWind < targetWind) {
                    currentWind = targetWind;
                }
            }
        }
        int windCos = cos(angle);
        int windSin = sin(angle);
        angle += currentWind;
        gustX = 0;
        gustY = 0;

        for (int i = 0; i < snowCount; i++) {
            posX[i] += gustX + (((random.nextInt()&15)==0)?(Math.abs(random.nextInt() % 2)+1):0);
            // Flakes fall 2 to 6 units per frame depending on the gust. With chance 1/16 on each
            // axis, an extra 1 or 2 units is added.
            posY[i] += gustZ-2 - (((random.nextInt()&15)==0)?(Math.abs(random.nextInt() % 2)+1):0);
            posZ[i] += gustY + (((random.nextInt()&15)==0)?(Math.abs(random.nextInt() % 2)+1):0);
            // Rotates about the vertical axis through x 50, depth 350. The >>16 removes the
            // table's fixed-point scale.
            int relX = posX[i] - 50;
            int relZ = posZ[i] - 350;
            int xr = (relX * windCos + relZ * windSin);
            int yr = posY[i];
            int zr = (-relX * windSin + relZ * windCos);
            int altitude = (zr >> 16) + 350;

            // Nearer flakes get larger frames: altitude 200 gives frame 5, altitude 300 gives
            // frame 3, and 450 or more gives 0.
            int frame = 5 - (altitude - 150-50) / 50;
            if (frame < 0) {
                frame = 0; // snowflake sprite has 6 frames, depending on distance from camera we use a scaled smaller version
            }

            int drawX = (xr >> 16);
            int drawY = yr;
            if (frame >= 6) {
                frame = 5;
            }
            // final perspective projection
            int px = 64 + 600 * drawX / (600 + altitude);
            int py = 80 - 600 * drawY / (600 + altitude);
            // Respawns the flake once its projected y would pass about 160 below the y offset.
            if (drawY < -80*(600 + altitude)/600) {
                spawnFlake(i, 0, -8, 48*3, 1);
            } else {
                flakeSprite.setFrame(frame);
                flakeSprite.setPosition(x + px, y + py);
                flakeSprite.paint(g);
            }
        }
    }

    private static void spawnFlake(int idx, int x, int y, int range, int r) {
        // Depth lies in 201..499. At depth 350, before rotation, the 950/600 widening cancels the
        // perspective: range 144 gives 228 world units, which project back to 144 pixels.
        posZ[idx] = 150 + (random.nextInt() % 150) + 200;
        posX[idx] = Math.abs(random.nextInt() % (range * 950 / 600));
        posX[idx] += (x - 64) * (posZ[idx] + 600) / 600;
        posY[idx] = -Math.abs(random.nextInt() % (r * (posZ[idx] + 600) / 600)) + ((-y + 80) * (posZ[idx] + 600) / 600);
    }

    public static int sin(int a) {
        // Java's % keeps the sign, so adding a full turn makes every angle non-negative.
        a = (a % (360 << 16)) + (360 << 16);
        int index1 = a >> 16;
        int index2 = (a + 0xFFFF) >> 16;
        int v1;
        // Mirrors the quarter table: 100 degrees reads entry 80, and the second half-turn negates,
        // so 200 degrees gives minus entry 20.
        if ((index1 % 180) < 90) {
            v1 = sinCosTable[index1%90];
        } else {
            v1 = sinCosTable[90 - (index1%90)];
        }
        if (index1 % 360 < 180) {
            v1 *= +1;
        } else {
            v1 *= -1;
        }
        if (index1 == index2) {
            return v1;
        }
        int v2;
        if ((index2 % 180) < 90) {
            v2 = sinCosTable[index2%90];
        } else {
            v2 = sinCosTable[90 - (index2%90)];
        }
        if (index2 % 360 < 180) {
            v2 *= +1;
        } else {
            v2 *= -1;
        }
        // Interpolates linearly between the two whole-degree values using the 16-bit fraction.
        v1 = v1 + ((a & 0xFFFF) * (v2 - v1) >> 16);
        return v1;
    }

    public static int cos(int a) {
        return sin(a + (90 << 16));
    }

    public static void reset() {
        active = true;
        snowCount = 0;
        gustZ = 0;
        currentWind = 0;
        targetWind = 0;
    }
}
