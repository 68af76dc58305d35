/*
 * Wraps a Friend, with its status defaulting to NONE when absent.
 */
package com.calsavan.sugarwod.model

class Friendship(friendDto: Friend?) : SugarObject(friendDto) {
    var status: Friend.FriendStatus = friendDto?.status ?: Friend.FriendStatus.NONE
}
