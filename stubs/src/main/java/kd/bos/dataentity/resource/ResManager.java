package kd.bos.dataentity.resource;

/** Stand-in for the host platform:  resources hold no translations, so the given default text is returned, formatted with its args where given. */
public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
