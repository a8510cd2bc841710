/*
 * Records one user's membership of a project in the server class "ProjectUser", holding pointers
 * to both plus the owner and edit flags that init writes.
 */
package com.lorriro.sketchatrack.database.parse.objects;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("ProjectUser")
public class ParseObjectProjectUser extends ParseObject {

    public ParseObjectProjectUser() {
        // empty constructor demanded by Parse
    }

    public void init(ParseObjectProject project, ParseUser user, boolean isOwner, boolean isEditor) {
        put("project", project);
        put("user", user);
        put("owner", isOwner);
        put("edit", isEditor);
    }

}
