// Backend stand-in for the ru.pelvevex.app tests and start command: image helpers (size of an uploaded
// photo, rotation, the drawn sticker images). A test double for the app's backend; not the real server.
package stub.backend

import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Width and height of a PNG/JPEG/GIF/BMP, or null for formats ImageIO cannot read (e.g. WebP). */
fun imageSize(bytes: ByteArray): Pair<Int, Int>? = runCatching {
    ImageIO.createImageInputStream(ByteArrayInputStream(bytes)).use { s ->
        val reader = ImageIO.getImageReaders(s).next()
        try { reader.input = s; reader.getWidth(0) to reader.getHeight(0) } finally { reader.dispose() }
    }
}.getOrNull()

/** The image turned clockwise by a multiple of 90°, as PNG; null when it cannot be read. */
fun rotateImage(bytes: ByteArray, deg: Int): ByteArray? = runCatching {
    val src = ImageIO.read(ByteArrayInputStream(bytes)) ?: return null
    val q = ((deg % 360 + 360) % 360) / 90
    val (w, h) = if (q % 2 == 1) src.height to src.width else src.width to src.height
    val out = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
    val g = out.createGraphics()
    g.transform(AffineTransform().apply { translate(w / 2.0, h / 2.0); quadrantRotate(q); translate(-src.width / 2.0, -src.height / 2.0) })
    g.drawImage(src, 0, 0, null); g.dispose()
    ByteArrayOutputStream().also { ImageIO.write(out, "png", it) }.toByteArray()
}.getOrNull()

/** A 256×256 sticker: a disc in the pack's colour with its number. */
fun stickerPng(pack: StickerPackDef, n: Int): ByteArray {
    val img = BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB)
    val g = img.createGraphics()
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    g.color = Color(pack.color); g.fillOval(16, 16, 224, 224)
    g.color = Color.WHITE; g.font = Font(Font.SANS_SERIF, Font.BOLD, 120)
    val t = n.toString(); val fm = g.fontMetrics
    g.drawString(t, 128 - fm.stringWidth(t) / 2, 128 + fm.ascent / 2 - 10)
    g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}
