/*
 * Draws a horizontally scrolling strip of square cells for the story canvas. The strip holds one
 * slot for the video, one cell per photo, and then empty add-photo cells until there are eight
 * photos in total. StoryObjectsBar reads state.photos and state.video and passes each object to
 * ObjectCell. ObjectCell draws the object's bitmap, a video badge and its 1-based position in
 * state.objects, and toggles state.selected when tapped. EmptyCell shows an add icon and calls its
 * callback. StoryBarActions lays out StoryObjectActions for a given object in a row.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.pelvevex.app.R

/**
 * Side length of every cell. It is smaller than BAR_HEIGHT, so a 52dp cell in a 64dp row leaves
 * 6dp above and below.
 */
private val CELL = 52.dp
private val BAR_HEIGHT = 64.dp

/**
 * Conveyor of the objects on canvas.
 * Order: video first (or its add button), then photos, then (8 - photos) empty
 * add-photo cells.
 */
@Composable
fun StoryObjectsBar(
    state: StoryCanvasState,
    onAddPhoto: () -> Unit,
    onAddVideo: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val photos = state.photos
    val video = state.video
    LazyRow(
        modifier = modifier.height(BAR_HEIGHT),
        contentPadding = PaddingValues(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed key keeps the first slot stable when a video is added or removed. The slot
        // switches between the filled cell and the add-video cell in place.
        item(key = "video") {
            if (video != null) ObjectCell(state, video) else EmptyCell(true, onAddVideo)
        }
        // Each key comes from the photo's hashCode. LazyRow requires unique keys, so the photos
        // need distinct hash codes.
        items(photos.size, key = { photos[it].hashCode() }) {
            ObjectCell(state, photos[it])
        }
        // With 3 photos this adds 5 free cells. At 8 or more photos, coerceAtLeast(0) turns the
        // negative count into zero. Keys are positional ("free_0", "free_1", …), so free cells are
        // matched by index.
        items(count = (8 - photos.size).coerceAtLeast(0), key = { "free_$it" }) {
            EmptyCell(false, onAddPhoto)
        }
    }
}

@Composable
private fun ObjectCell(state: StoryCanvasState, obj: StoryMediaObject) {
    // This is an identity check, so only the exact instance held in state.selected is highlighted,
    // not an equal copy.
    val selected = state.selected === obj
    val shape = RoundedCornerShape(12.dp)
    // The position is 1-based, so the third object shows 3. If obj is not in state.objects,
    // indexOf gives -1 and the badge shows 0.
    val page = state.objects.indexOf(obj) + 1
    // Tapping the selected cell clears state.selected, and tapping any other cell selects it. The
    // border width and its teal color follow from selected.
    Box(
        modifier = Modifier
            .size(CELL)
            .clip(shape)
            .background(Color.White.copy(alpha = 0.06f))
            .then(
                Modifier.border(
                    if (selected) 2.dp else 1.dp,
                    if (selected) Color(0xFF39E6C3) else Color.White.copy(alpha = 0.18f),
                    shape,
                ),
            )
            .clickable { state.selected = if (selected) null else obj },
    ) {
        // The bitmap is copied to a local so the null check can smart-cast it. Without a bitmap,
        // only the background and the badges are drawn.
        val bmp = obj.bitmap
        if (bmp != null) {
            Image(
                bitmap = bmp.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.size(CELL).clip(shape),
                contentScale = ContentScale.Crop,
            )
        }
        // For video objects, a small camera icon is drawn in the top-start corner over the image.
        if (obj.isVideo) {
            Icon(
                painter = painterResource(R.drawable.ic_videocam),
                contentDescription = stringResource(R.string.kind_video),
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(3.dp)
                    .size(13.dp),
                tint = Color.White,
            )
        }
        // position of the object on the canvas
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(3.dp)
                .size(17.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.65f)),
            contentAlignment = Alignment.Center,
        ) {
            // Shows the object's position computed from state.objects.
            Text(
                page.toString(),
                fontSize = 10.sp,
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun EmptyCell(isVideo: Boolean, onClick: () -> Unit) {
    // isVideo picks the icon, its description and its size: the camera icon is 18dp and the plus
    // icon is 20dp.
    val shape = RoundedCornerShape(12.dp)
    Box(
        modifier = Modifier
            .size(CELL)
            .clip(shape)
            .background(Color.White.copy(alpha = 0.04f))
            .border(1.dp, Color.White.copy(alpha = 0.20f), shape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(if (isVideo) R.drawable.ic_videocam else R.drawable.ic_plus),
            contentDescription = stringResource(if (isVideo) R.string.qstory_add_video else R.string.qstory_add_photo),
            modifier = Modifier.size(if (isVideo) 18.dp else 20.dp),
            tint = Color.White.copy(alpha = 0.55f),
        )
    }
}

/**
 * Row with the selected object's actions.
 */
@Composable
fun StoryBarActions(state: StoryCanvasState, obj: StoryObject, modifier: Modifier = Modifier) {
    // The spacing and vertical centering apply to whatever StoryObjectActions emits for obj.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) { StoryObjectActions(state, obj) }
}
