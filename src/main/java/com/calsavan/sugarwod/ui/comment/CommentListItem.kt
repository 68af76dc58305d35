/*
 * List row that inflates the comment layout and binds one comment through CommentViewModel. For a
 * Comment object, it first asks the app whether the commenter is a coach of the session affiliate
 * and binds only when the answer arrives. Gym comments built from plain values bind at once. The
 * fistbump widget is set directly and the rest through data binding.
 */
package com.calsavan.sugarwod.ui.comment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.SugarWODApp
import com.calsavan.sugarwod.databinding.ViewCommentBinding
import com.calsavan.sugarwod.model.Comment
import com.calsavan.sugarwod.model.SugarComment
import com.calsavan.sugarwod.viewmodels.CommentViewModel

import java.util.Date

class CommentListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val _binding: ViewCommentBinding = ViewCommentBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Public field giving callers direct access to the inflated delete button.
     */
    @JvmField var deleteButton: ImageView

    init {
        deleteButton = _binding.deleteButton
    }

    fun setGymComment(commentDto: Comment) {
        val commentModel = SugarComment(commentDto)
        // Nothing is bound until done runs. The coach flag is set before binding so the view model
        // sees it.
        SugarWODApp.getInstance().isSessionAffiliateCoach(commentDto.commenter, object : SugarWODApp.IsCoachCallback {
            override fun done(coach: Boolean) {
                commentModel.commenterAthlete.isCoach = coach
                setCommentInternal(commentModel)
            }
        })
    }

    fun setGymComment(name: String, comment: String, url: String?, date: Date) {
        setCommentInternal(SugarComment.buildGymComment(name, comment, url, date))
    }

    private fun setCommentInternal(comment: SugarComment) {
        val model = CommentViewModel(comment)
        // Read-only comments get a grey background and all others get white.
        setBackgroundColor(ContextCompat.getColor(context, if (model.isReadOnly) R.color.material_grey_100 else R.color.white))
        _binding.fistbumpTextView.setFistbumped(model.hasFistbumped)
        _binding.fistbumpTextView.setFistbumpCount(model.getFistbumpCount())
        _binding.viewModel = model
        // Applies the bindings now instead of on the next frame, so the row is drawn with this
        // comment's data.
        _binding.executePendingBindings()
    }

    fun showDivider(show: Boolean) {
        _binding.divider.visibility = if (show) View.VISIBLE else View.GONE
    }
}
