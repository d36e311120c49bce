/*
 * Request type holding a single private name field and no accessors.
 */
package com.norlavio.android.models.api.search;

import com.norlavio.android.models.api.BaseRequest;

public class SearchByNameRequest extends BaseRequest{
    private String name;
}
