package gardetia;

/**
 * The chain of lightpaths that carries one flow.
 */
public class Path {
    /**
     * The array is kept as passed, not copied.
     */
    private final LightPath[] lightpaths;

    public Path(LightPath[] lightpaths) {
        this.lightpaths = lightpaths;
    }

    public LightPath[] getLightpaths() {
        return lightpaths;
    }
}
