/*
 * Turns a Parse comment record into an editable comment model, and turns that model back into a
 * nested map of parameters for sending. The constructor copies the commenter, text, media and
 * fistbump ids from the record, and the getters classify and size the media. toParseParams reads
 * these fields and returns null unless the commenter id, name and gym id are all set.
 */
package com.calsavan.sugarwod.model

import com.calsavan.sugarwod.enums.MediaProvider
import com.calsavan.sugarwod.extensions.extension
import java.util.Date

class SugarComment : SugarObject {

    companion object {
        @JvmStatic
        fun buildGymComment(name: String, comment: String, profileImageUrl: String?, date: Date): SugarComment {
            // Builds a comment posted as the gym rather than by an athlete; the attached athlete
            // gets only the profile image URL.
            return SugarComment().apply {
                isGymCommenter = true
                commenterName = name
                commentText = comment
                postDate = date
                commenterAthlete = SugarAthlete().apply {
                    this.profileImageUrl = profileImageUrl
                }
            }
        }
    }

    var isGymCommenter: Boolean = false
    var commenterAthlete: SugarAthlete
    var commenterName: String?
    var commentText: String?
    var postDate: Date?
    var mediaUrl: String?
    var mediaHeight: Int?
    var mediaWidth: Int?
    var fistbumperIds: List<String>

    val hasMedia: Boolean get() = mediaUrl != null
    val fistbumpCount: Int get() = fistbumperIds.count()
    /**
     * A missing width or height counts as 1, so a width of 400 with no height gives 400.0.
     */
    val mediaAspectRatio: Float get() = (mediaWidth ?: 1).toFloat() / (mediaHeight?.toFloat() ?: 1f)
    /**
     * Matches a substring anywhere in the URL and the first match wins, so a URL containing
     * ".tenor.co/" gives TENOR and a null URL gives UNSUPPORTED.
     */
    val mediaProvider: MediaProvider get() = when {
        mediaUrl?.contains(".giphy.com") == true -> MediaProvider.GIPHY
        mediaUrl?.contains(".tenor.com") == true -> MediaProvider.TENOR
        mediaUrl?.contains(".tenor.co") == true -> MediaProvider.TENOR
        else -> MediaProvider.UNSUPPORTED
    }
    val mediaType: String get() = "image/${mediaUrl?.extension}"

    /**
     * Without a record every field is null and the fistbump list is empty, but commenterAthlete
     * and its gym are still created, with null ids.
     */
    constructor(commentDto: Comment? = null) : super(commentDto) {
        this.commenterAthlete = SugarAthlete().apply {
            objectId = commentDto?.commenter?.objectId
            athleteGym = SugarGym(null).also { it.objectId = commentDto?.commenter?.affiliate?.objectId }
            commentDto?.commenterProfileURL?.let { profileImageUrl = it }
        }
        this.commenterName = commentDto?.commenterDisplayName
        this.commentText = commentDto?.comment
        this.postDate = commentDto?.date
        this.mediaUrl = commentDto?.mediaUrl
        this.mediaHeight = commentDto?.mediaHeight
        this.mediaWidth = commentDto?.mediaWidth
        this.fistbumperIds = commentDto?.fistbumpers?.map { it.objectId } ?: listOf()
    }

    fun toParseParams(): MutableMap<String, Any>? {

        val retMap = linkedMapOf<String, Any>()

        linkedMapOf<String, Any>().let { commentMap ->

            commentMap["id"] = commenterAthlete.objectId ?: return null // ID REQUIRED
            commentMap["fullName"] = commenterName ?: return null // FULL NAME REQUIRED
            commentMap["affId"] = commenterAthlete.athleteGym?.objectId ?: return null // GYM/AFFILIATE ID REQUIRED
            commenterAthlete.profileImageUrl?.let { profileUrl -> commentMap["profileURL"] = profileUrl } // PROFILE URL OPTIONAL

            retMap["commenter"] = commentMap // ADD COMMENTER TO RETURN LIST
        }

        // The assignment makes the let return Unit, so the media branch runs only when commentText
        // is null; a comment with both text and media sends only the message.
        commentText?.let { text -> retMap["message"] = text }
        ?: mediaUrl?.let { url -> // MESSAGE, OTHERWISE MEDIA IF PRESENT
            linkedMapOf<String, Any?>().let { mediaMap ->

                mediaMap["provider"] = mediaProvider.value
                mediaMap["mime_type"] = mediaType
                // Width and height go in as they are, so the media map can hold null values.
                mediaMap["width"] = mediaWidth
                mediaMap["height"] = mediaHeight
                mediaMap["url"] = url

                retMap["media"] = mediaMap
            }
        }

        return retMap
    }
}
