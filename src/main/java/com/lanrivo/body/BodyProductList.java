/*
 * Response carrying EntityProduct items in a field named Data, which matches the JSON key.
 */
package com.lanrivo.body;

import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntityProduct;

import java.util.List;

public class BodyProductList extends EntityBase {


    public List<EntityProduct> Data;

}
