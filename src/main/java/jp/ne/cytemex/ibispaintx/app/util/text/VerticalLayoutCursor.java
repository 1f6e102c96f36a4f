package jp.ne.cytemex.ibispaintx.app.util.text;

class VerticalLayoutCursor {
    /**
     * Positions and column height start at zero, both flags false.
     */
    public VerticalLayoutCursor(final VerticalTextLayout owner) {
        this.owner = owner;
        left = 0;
        top = 0;
        upright = false;
        nextUpright = false;
        columnHeight = 0;
    }
    final VerticalTextLayout owner;
    public float left;
    public float top;
    public boolean upright;
    public boolean nextUpright;
    public float columnHeight;
}
