package jp.ne.cytemex.ibispaintx.app.util.text;

class TextRun {
    /**
     * Positions and weight start at zero, both flags false.
     */
    public TextRun(final VerticalTextLayout owner) {
        this.owner = owner;
        left = 0;
        top = 0;
        visible = false;
        selected = false;
        weight = 0;
    }
    final VerticalTextLayout owner;
    public float left;
    public float top;
    public boolean visible;
    public boolean selected;
    public float weight;
}
