package com.facebook.http.protocol;

/**
 * Makes batches of API methods. For example, to fetch a user and then, only if that worked, their
 * friends, in one request:
 * <pre>
 *   ApiMethodRunner.Batch batch = methodBatcher.newBatch();
 *   batch.addOperation(BatchOperation.newBuilder(getUserMethod, userId).setName("user").build());
 *   batch.addOperation(BatchOperation.newBuilder(getFriendsMethod, userId)
 *       .setName("friends").setDependsOn("user").build());
 *   batch.run("fetchUserAndFriends");
 *   User user = (User) batch.getResult("user");
 * </pre>
 */
public interface MethodBatcher {
  ApiMethodRunner.Batch newBatch();
}
