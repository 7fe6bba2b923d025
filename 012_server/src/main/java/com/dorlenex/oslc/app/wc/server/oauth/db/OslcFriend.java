/*
 * Declares the persisted record of a friend server through Windchill's GenAsPersistable
 * annotation. The annotation generates the _OslcFriend base class with accessors for title,
 * rootservices, oslcid, the friend's consumer key and secret, and the archived and gcProvider
 * values. OslcFriendDbOperation identifies a friend by oslcid when updating or deleting, and lists
 * only rows whose archived value is 0. The gcProvider accessors are overridden to throw, so code
 * going through this class can neither read nor set that property.
 */
package com.dorlenex.oslc.app.wc.server.oauth.db;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.WTObject;

/**
 * Each compositeUnique entry covers a single column, giving three independent unique constraints:
 * no two friends may share a title, a rootservices value or an oslcid. archived and gcProvider
 * both start at 0, and every property is required.
 */
@GenAsPersistable(superClass = WTObject.class
    , properties = {
        @GeneratedProperty(
                name = "title"
                , type = String.class
                , constraints = @PropertyConstraints(
                        upperLimit = 200
                        , required = true
                        )
                , javaDoc = "Define the Friend title"
        ),
        @GeneratedProperty(
                name = "rootservices"
                , type = String.class
                , constraints = @PropertyConstraints(
                        upperLimit = 500
                        , required = true
                        )
                , javaDoc = "Define the rootservice associated"
        ),
        @GeneratedProperty(
                name = "oslcid"
                , type = String.class
                , constraints = @PropertyConstraints(
                        upperLimit = 50
                        , required = true
                        )
                , javaDoc = "The OslcId of the friend"
        ),
        @GeneratedProperty(
                name = "consumerSecret"
                , type = String.class
                , constraints = @PropertyConstraints(
                        upperLimit = 500
                        , required = true
                        )
                , javaDoc = "The consumerSecret of the friend"
        ),
        @GeneratedProperty(
                name = "consumerKey"
                , type = String.class
                , constraints = @PropertyConstraints(
                        upperLimit = 250
                        , required = true
                        )
                , javaDoc = "The Consumer key of the friend"
        ),
        @GeneratedProperty(
                name = "archived"
                , type = Integer.class
                , initialValue = "0"
                , constraints = @PropertyConstraints(
                        upperLimit = 1
                        , required = true
                        )
                , javaDoc = "Define if the friend is archived or not "
        ),
        @GeneratedProperty(
                name = "gcProvider"
                , type = Integer.class
                , initialValue = "0"
                , constraints = @PropertyConstraints(
                        upperLimit = 1
                        , required = true
                        )
                , javaDoc = "Define if the friend is a GC Provider Project "
        ),
}
    , tableProperties = @TableProperties(compositeUnique1="+title", compositeUnique2 ="+rootservices",compositeUnique3 ="+oslcid")
)
public class OslcFriend extends _OslcFriend {

    private static final long serialVersionUID = 1;

    // Any call throws UnsupportedOperationException instead of returning the stored value, and
    // OslcFriendDbOperation never writes this column either.
    @Override
    @Deprecated(since = "3.12", forRemoval = false)
    public Integer getGcProvider() {
        throw new UnsupportedOperationException("Not implemented");
    }


    // Any call throws UnsupportedOperationException, so through this class the property stays at
    // its declared initial value of 0.
    @Override
    @Deprecated(since = "3.12", forRemoval = false)
    public void setGcProvider(Integer gcProvider) {
        throw new UnsupportedOperationException("Not implemented");
    }
}
