/*
 * Plain public-field model of a diagram. It has shapes with text, position, size and colours, and
 * connections with source and target ids, port ids, a line style and a list of bend points.
 */
package cn.fenrovex.agpflow.engine.model;

import java.util.ArrayList;
import java.util.List;

public class Graph
{

    public List<Shape> Shapes = new ArrayList<Shape>();
    public List<Connection> Connections = new ArrayList<Connection>();

    public static class Shape
    {
        public String GID;
        public String UID;
        public String ShapeType;
        public String Text;
        /**
         * Boxed Double, so shape geometry can be null. Point below uses primitive doubles, which
         * default to 0.
         */
        public Double X;
        public Double Y;
        public Double Width;
        public Double Height;
        public String ShapeColor;
        public String ShapeBgColor;
    }

    public static class Connector
    {

        public String UID;
        public String Name;
    }

    public static class Connection
    {
        public String GID;
        public String UID;
        public String Text;
        public boolean ShowLabel;
        public String LineStyle;
        public String SourceId;
        public String TargetId;
        public String SourcePortId;
        public String TargetPortId;
        /**
         * Starts as an empty list, so points can be added without a null check.
         */
        public List<Point> Points = new ArrayList<Point>();
        public String ShapeColor;
    }

    public static class Point
    {
        public double X;
        public double Y;
    }
}
