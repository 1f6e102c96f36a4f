/*
 * Lists the movie upload services; get turns an ordinal index back into its constant and throws on
 * out-of-range values.
 */
package jp.ne.cytemex.ibispaintx.app.uploader;

public enum MovieService {
    YouTube,
    IbisAws;

    private static MovieService[] cachedValues = MovieService.values();

    public static MovieService get(int value) {
        if (value < 0 || value >= cachedValues.length) {
            throw new IllegalArgumentException("A value is out of range: " + value);
        }
        return cachedValues[value];
    }
}
