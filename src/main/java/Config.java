/**
 * Keeps the game identifier and access token in static, globally readable fields.
 */
public final class Config {

    public static String gameId = "YOUR_GAME_ID";

    public static String token = "YOUR_TOKEN";

    public Config() {
    }
}
