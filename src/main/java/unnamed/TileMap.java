package unnamed;

/**
 * A level map: the tile size, the width and height in tiles, three layers of tiles stored
 * [column][row] and row by row in the file (0 and 1 drawn, -1 empty, 2 for collision), then the
 * animated tiles, each as four values of which 1 and 2 are its two tiles and 3 the value that
 * stands for it in a layer.
 */
public final class TileMap {
    int tileW;
    int tileH;
    /** The width in columns: loadMap compares it with its column counts. */
    int widthTiles;
    int heightTiles;
    int[][][] layers;
    int[][] animTiles;

    public TileMap(String path) {
        int[] data = StageScreen.readScript(path);
        tileW = data[0];
        tileH = data[1];
        widthTiles = data[2];
        heightTiles = data[3];
        int pos = 4;
        layers = new int[3][widthTiles][heightTiles];
        for (int layer = 0; layer < 3; layer++) {
            // The file stores each layer row by row but the array is [column][row], so columns
            // loop innermost and the indices swap on store.
            for (int row = 0; row < heightTiles; row++) {
                for (int col = 0; col < widthTiles; col++) {
                    layers[layer][col][row] = data[pos++];
                }
            }
        }
        // The count of animated tiles follows the layers; zero gives an empty array, a negative
        // count throws NegativeArraySizeException.
        animTiles = new int[data[pos++]][4];
        for (int i = 0; i < animTiles.length; i++) {
            for (int j = 0; j < 4; j++) {
                animTiles[i][j] = data[pos++];
            }
        }
    }
}
