package app.savedstate;

/**
 * ViewTreeOwnerKt writes owners under ownerTagId, so any reader must use the same id.
 */
public abstract class ViewTagIds {

    // View tag id under which the saved state registry owner is stored
    public static int ownerTagId = 2131231474;
}
