import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * 资源图片缓存
 */
public final class ImageCache
{
	/**
	 * Maps resource path to loaded Image. Entries stay until removeImage is called.
	 */
	public Hashtable images = new Hashtable();

	/**
	 * 根据路径读取资源图片
	 * @param path 图片路径
	 * @return 图片对象
	 */
	public final Image get(String path)
	{
		try
		{
			// Each path is loaded only once. Later calls return the cached instance.
			if (!images.containsKey(path))
			{
				// The leading "/" makes the path absolute from the resource root. On failure
				// nothing is cached and null is returned.
				images.put(path, Image.createImage("/" + path));
			}
			return (Image) images.get(path);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	/**
	 * 从缓存中移除图片
	 * @param path 图片路径
	 */
	public final void release(String path)
	{
		// The next getImage for this path reloads the image from the resource.
		images.remove(path);
	}

	/**
	 * 读取资源文件
	 * 
	 * @param path
	 *            文件路径
	 * @return 文件流
	 * @throws IOException
	 */
	public final InputStream openResource(String path) throws IOException
	{
		return getClass().getResourceAsStream("/" + path);
	}
}
