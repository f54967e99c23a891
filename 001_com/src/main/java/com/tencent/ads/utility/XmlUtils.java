/*
 * Answers path queries over a parsed DOM. A path is split into segments, and select walks them one
 * level of element children at a time, from the document root or from a given node. The public
 * getters return either the matched nodes or their trimmed text. A missing input or a step that
 * matches nothing gives null for a single value and an empty list otherwise.
 */
package com.tencent.ads.utility;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the ad XML by simple paths. On a Document the path is absolute ("/root/adLoc/aid"); on a
 * Node its first segment names the node itself ("item/order_id"). A last segment "x[*]" means all
 * children named x.
 */
public class XmlUtils {

    /**
     * Drops one leading slash and splits on "/", so "/root/adLoc/aid" and "root/adLoc/aid" both
     * give [root, adLoc, aid]; split discards trailing empty strings, so a trailing slash adds no
     * step.
     */
    private static String[] segments(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        return p.split("/");
    }

    private static ArrayList<Node> children(Node parent, String name) {
        ArrayList<Node> list = new ArrayList<Node>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            // Only direct element children with exactly equal names count; text, comments and
            // deeper descendants are skipped, and document order is kept.
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                list.add(n);
            }
        }
        return list;
    }

    /** Nodes at the path below start, where segments[from..] are the steps. */
    private static ArrayList<Node> select(Node start, String[] segments, int from) {
        ArrayList<Node> current = new ArrayList<Node>();
        current.add(start);
        for (int i = from; i < segments.length; i++) {
            String seg = segments[i];
            boolean all = seg.endsWith("[*]");
            String name = all ? seg.substring(0, seg.length() - 3) : seg;
            ArrayList<Node> next = new ArrayList<Node>();
            for (Node n : current) {
                ArrayList<Node> found = children(n, name);
                // With two current nodes holding three and two "item" children, "item[*]" puts all
                // five in next, while plain "item" puts at most two there, the first item under
                // each node.
                if (all) {
                    next.addAll(found);
                } else if (!found.isEmpty()) {
                    next.add(found.get(0));
                }
            }
            current = next;
            // Once a step matches nothing no later step can match, so the loop stops and the empty
            // list is returned.
            if (current.isEmpty()) {
                break;
            }
        }
        return current;
    }

    private static ArrayList<Node> select(Document doc, String path) {
        if (doc == null || path == null) {
            return new ArrayList<Node>();
        }
        String[] segs = segments(path);
        Element root = doc.getDocumentElement();
        // The first segment must equal the root element's name; "/other/aid" on a document rooted
        // at "root" returns nothing.
        if (root == null || !segs[0].equals(root.getNodeName())) {
            return new ArrayList<Node>();
        }
        return select(root, segs, 1);
    }

    private static ArrayList<Node> select(Node node, String path) {
        if (node == null || path == null) {
            return new ArrayList<Node>();
        }
        // Starts at segment 1 because segment 0 stands for the node itself and is not compared
        // with the node's name.
        return select(node, segments(path), 1);
    }

    private static String text(ArrayList<Node> nodes) {
        // getTextContent joins the text of all descendants, so a matched node with child elements
        // yields their combined text.
        return nodes.isEmpty() ? null : nodes.get(0).getTextContent().trim();
    }

    private static ArrayList<String> texts(ArrayList<Node> nodes) {
        ArrayList<String> list = new ArrayList<String>();
        for (Node n : nodes) {
            list.add(n.getTextContent().trim());
        }
        return list;
    }

    public static String getValue(Document doc, String path) {
        return text(select(doc, path));
    }

    public static String getValue(Node node, String path) {
        return text(select(node, path));
    }

    public static ArrayList<String> getValueList(Document doc, String path) {
        return texts(select(doc, path));
    }

    public static ArrayList<String> getValueList(Node node, String path) {
        return texts(select(node, path));
    }

    public static ArrayList<Node> getNodeList(Document doc, String path) {
        return select(doc, path);
    }

    public static ArrayList<Node> getChildNodeList(Node node, String path) {
        return select(node, path);
    }
}
