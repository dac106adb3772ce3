public final class SeededRandom {
    private long seed;

    public SeededRandom() {
        this(System.currentTimeMillis());
    }

    public SeededRandom(long seedValue) {
        setSeed(seedValue);
    }

    public synchronized final void setSeed(long seedValue) {
        this.seed = (seedValue ^ 0x5DEECE66DL) & ((1L << 48) - 1);
    }

    // 48-bit linear congruential step; returns the top 'bits' bits of the new state
    private synchronized int next(int bits) {
        this.seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
        return (int) (seed >>> (48 - bits));
    }

    public final int nextInt() {
        return next(32);
    }

    public final long nextLong() {
        return ((long) next(32) << 32) + (long) next(32);
    }
}
