/**
 * A tile set as ResourceLoader.loadSheet returns it: the image tiles of one resource.
 */
public class SpriteSheet {
    private Sprite[] sprites;

    public SpriteSheet(Sprite[] sprites) {
        this.sprites = sprites;
    }

    public Sprite[] getSprites() {
        return sprites;
    }
}
