package com.facebook.http.apache.entity.mime;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * A multipart/form-data entity: Apache httpmime's, which also hands back the parts it was given,
 * in order.
 */
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
  private final List<FormBodyPart> mParts = Lists.newArrayList();

  public void addPart(FormBodyPart part) {
    super.addPart(part);
    mParts.add(part);
  }

  public FormBodyPart[] getParts() {
    return mParts.toArray(new FormBodyPart[mParts.size()]);
  }
}
