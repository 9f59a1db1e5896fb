/*
 * Compares two lists of models as tables. The constructor drops NullObj rows, sorts each side by a
 * key and, when any row has a model key, aligns both sides by that key with NullObj padding.
 * doDiff then pairs rows, builds one RowDiff per pair and lets doStatusInfo derive the overall
 * DiffType. Rows are paired by position when keys exist and by best column-match score otherwise.
 * The pair maps and the row diff map share the key form left index, underscore, right index, which
 * getRowDiff rebuilds from either side; doDiff must run before any lookup.
 */
package sse.ngts.common.plugin.view.ui.swing.diff;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import sse.ngts.common.core.model.Model;
import sse.ngts.common.core.model.ModelUtil;
import sse.ngts.common.core.util.CommonUtil;
import sse.ngts.common.core.util.MathUtil;
import sse.ngts.common.core.util.ValidityUtil;
import sse.ngts.common.plugin.view.ui.swing.diff.DiffObject.DiffType;

public class TableDiff<T extends Model> {

    private static final Logger log = Logger.getLogger(TableDiff.class);

    /**
     * 当前Table Diff结果的总体状态
     */
    private DiffType diffType = DiffType.UNKNOWN;

    /**
     * 每一行Diff对象。存储了具体Cell的diff对象
     */
    //一行一行的对比
    private Map<String, RowDiff> rowDiffs = new HashMap<String, RowDiff>();

    /**
     * Table Diff比较的原始数据。 相当于RowDiff左端的原始数据
     */
    private List<T> leftRows = null;

    /**
     * Table Diff比较的右端数据
     */
    private List<T> rightRows = null;

    /**
     * Convertmodeltorow reads these codes from each model, and their order is the cell order of
     * every RowDiff, so a column index from the UI is a position in this array.
     */
    private String[] columnCodes = null;
    
    /**
     * Holds the row counts after NullObj rows are removed but before sortData pads the lists, so
     * they can be smaller than the final list sizes. doSmartDiff and doStatusInfo read these
     * counts, not the lists.
     */
    private int leftSize = -1;
    private int rightSize = -1;

    // Orders the sort keys with null first, so a row without a key does not break the sort.
    private static final Comparator<String> KEY_ORDER = Comparator.nullsFirst(Comparator.<String>naturalOrder());
    //左右对比数据的映射关系
    private Map<Integer, Integer> leftLinePairMap = null;
    /**
     * Doddiff fills both maps: leftLinePairMap maps a left row index to its right partner and this
     * one maps right to left. Both stay null until doDiff runs.
     */
    private Map<Integer, Integer> rightLinePairMap = null;

    /**
     * 构造Table Diff对象.
     * 
     * @param columnCodes
     *            leftRows和rightRows内容的需要做diff的列码，既显示在界面的列
     * @param leftRows
     *            原始数据左端内容
     * @param rightRows
     *            原始数据右端内容
     */
    public TableDiff(String[] columnCodes, List<T> leftRows, List<T> rightRows) 
    {
    	
    	 //去掉NULL的部分
        this.columnCodes = columnCodes;
        // Removes from the caller's list in place; the index steps back after a removal so the
        // element shifted into slot i is still checked, e.g. [a, Null, Null, b] becomes [a, b].
        for(int i=0;i<leftRows.size();++i)
        {
        	if(leftRows.get(i) instanceof NullObj)
        	{
        		leftRows.remove(i);
        		i--;
        	}
        }
        for(int i=0;i<rightRows.size();++i)
        {
        	if(rightRows.get(i) instanceof NullObj)
        	{
        		rightRows.remove(i);
        		i--;
        	}
        }
        leftSize=leftRows.size();
        rightSize=rightRows.size();
        // Only the first row decides the sort key. A later row whose key is null sorts first.
        if (leftRows.size() != 0 && leftRows.get(0).getQueryKey()!=null) 
        {
            // Sorts the caller's list in place before sortData runs, so this order becomes the
            // order of left keys after alignment.
            Collections.sort(leftRows, new Comparator<T>() {
                @Override
                public int compare(T obj1, T obj2) {
                    return KEY_ORDER.compare(obj1.getQueryKey(), obj2.getQueryKey());
                }
            });
        }else if (leftRows.size() != 0 && leftRows.get(0).getModelKey()!=null) 
        {
            Collections.sort(leftRows, new Comparator<T>() {
                @Override
                public int compare(T obj1, T obj2) {
                    return KEY_ORDER.compare(obj1.getModelKey(), obj2.getModelKey());
                }
            });
        }
        if (rightRows.size() != 0 && rightRows.get(0).getQueryKey()!=null) 
        {
            Collections.sort(rightRows, new Comparator<T>() {
                @Override
                public int compare(T obj1, T obj2) {
                    return KEY_ORDER.compare(obj1.getQueryKey(), obj2.getQueryKey());
                }
            });
        }else if (rightRows.size() != 0 && rightRows.get(0).getModelKey()!=null) 
        {
            Collections.sort(rightRows, new Comparator<T>() {
                @Override
                public int compare(T obj1, T obj2) {
                    return KEY_ORDER.compare(obj1.getModelKey(), obj2.getModelKey());
                }
            });
        }
        sortData(leftRows,rightRows);
    }
    
    /**
     * Aligns both sides by model key. Rows with a null model key are dropped, and a later row with
     * a repeated key replaces the earlier one but keeps its position. Left keys come first in left
     * order, each paired with the matching right row or a NullObj, and right-only keys follow with
     * a NullObj on the left.
     */
    private void sortData(List<T> leftRows, List<T> rightRows)
    {
    	Map<String, T> leftMap=new LinkedHashMap<String, T>();
    	Map<String, T> rightMap=new LinkedHashMap<String, T>();
    	List<T> ltList=new ArrayList<T>();
    	List<T> rtList=new ArrayList<T>();
    	int maxSize = leftSize > rightSize ? leftSize : rightSize;
    	for(int i=0;i<maxSize;++i)
    	{
    		if(i<leftSize)
    		{
    			String modelKey=leftRows.get(i).getModelKey();
    			if(modelKey!=null)
    			{
    				leftMap.put(modelKey, leftRows.get(i));
    			}
    		}
    		if(i<rightSize)
    		{
    			String modelKey=rightRows.get(i).getModelKey();
    			if(modelKey!=null)
    			{
    				rightMap.put(modelKey, rightRows.get(i));
    			}
    		}
    	}
    	// No row on either side has a model key, so the sorted lists are kept as they are and
    	// doDiff will take the doSmartDiff path.
    	if(leftMap.isEmpty() && rightMap.isEmpty())
    	{
    		this.leftRows=leftRows==null?new ArrayList<T>():leftRows;
    		this.rightRows=rightRows==null?new ArrayList<T>():rightRows;
    		return;
    	}
    	
    	// Example: left keys A, B and right keys B, C give left [A, B, NullObj] and right
    	// [NullObj, B, C], so equal indices hold matching rows.
    	for(String key:leftMap.keySet())
    	{
    		ltList.add(leftMap.get(key));
    		if(rightMap.containsKey(key))
    		{
    			rtList.add(rightMap.get(key));
    			rightMap.remove(key);
    		}
    		else rtList.add((T)new NullObj());
    	}
    	// Only right-only keys remain, because every matched key was removed in the loop above.
    	for(String key:rightMap.keySet())
    	{
    		ltList.add((T)new NullObj());
    		rtList.add(rightMap.get(key));
    	}
    	this.leftRows=ltList==null?new ArrayList<T>():ltList;
		this.rightRows=rtList==null?new ArrayList<T>():rtList;
			
    }

    /**
     * Keeps leftSize in step with the list, since doSmartDiff and doStatusInfo read the count
     * field.
     */
    public void setLeftRows(List<T> leftRows) {
        this.leftRows = leftRows;
        this.leftSize = leftRows.size();
    }

    public List<T> getLeftRows() {
        return leftRows;
    }

    public List<T> getRightRows() {
        return rightRows;
    }

    public void setRightRows(List<T> rightRows) {
        this.rightRows = rightRows;
        this.rightSize = rightRows.size();
    }

    public Map<String, RowDiff> getRowDiffs() {
        return rowDiffs;
    }

    /**
     * 获取某一行（左侧，或者右侧都可以）的Diff对象
     * 
     * @param leftOrRight
     *            0为左侧，1为右侧
     * @param row
     *            行索引
     * @return 给定行的Row Diff对象
     */
    public RowDiff getRowDiff(int leftOrRight, int row) 
    {// left right 0 1
        RowDiff rowDiff = null;
        // An unpaired row has -1 on the other side, e.g. left row 3 without a partner is stored as
        // "3_-1" and found here through rightPair(3) returning -1.
        if (0 == leftOrRight) {
            int right = rightPair(row);
            rowDiff = rowDiffs.get(row + "_" + right);
        } else if (1 == leftOrRight) {
            int left = leftPair(row);
            rowDiff = rowDiffs.get(left+"_"+row);
        }

        if (null == rowDiff) {
            log.debug(" getRowDiff return null : " + ((leftOrRight == 0) ? "Left" : "Right") + row);
        }

        return rowDiff;

    }

    /**
     * Returns -1 for a left row with no partner; leftLinePairMap is null until doDiff runs, so
     * doDiff must come first.
     */
    public int rightPair(int row) {
    	Integer right = leftLinePairMap.get(row);
    	return right == null ? -1 : right;
    }

    public int leftPair(int row) {
    	Integer left = rightLinePairMap.get(row);
    	return left == null ? -1 : left;
    }

    /**
     * 把Model对象转换为可以进行RowDiff的数组对象。
     * 会按照columnCodes字段指定的列码，从给定Model对象中取出字段内容存入List里
     * 
     * @param model
     * @return
     */
    public List<Object> convertModelToRow(T model) {
        // A null model or missing column codes gives null instead of a row.
        if (model == null || columnCodes == null)
            return null;

        List<Object> row = new ArrayList<Object>();
        for (String columnCode : columnCodes) {
            Object value = "";
            // A padding row yields one empty string per column, the same cells as a model whose
            // fields are all null.
            if(model instanceof NullObj)
            {
            	row.add("");
            	continue;
            }
            value = CommonUtil.getValueByField(model, columnCode);
            if (value == null) {
                row.add("");
            } else if (value instanceof Model) {
                row.add(ModelUtil.getModelDisplayName((Model) value));
            } else if (value instanceof Date) {
                // Dates become text to the second, so two dates that differ only in milliseconds
                // produce equal strings.
                row.add(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format((Date) value));
            } else if (value instanceof String) {
                row.add(value);
            } else if (value instanceof Number) {
                // Numbers become text, so an Integer 5 and a Long 5 both yield the string "5".
                row.add(String.valueOf(value));
            } else if (value instanceof Boolean) {
                row.add(String.valueOf(((Boolean) value).booleanValue()));
            }
            else {
                // FIXME 暂时不拘泥与类型，抽空可以将它转换为字符串好进行diff
                row.add(value);
            }
        }
        return row;
    }

    /**
     * 进行Diff比较并建立leftLinePairMap以及 rightLinePairMap索引
     * 建立leftRows 和 rightRows里对象的Row Diff对象
     */
    public void doDiff() {
        String modelKey = null;
        
        leftLinePairMap = new HashMap<Integer, Integer>();
        rightLinePairMap = new HashMap<Integer, Integer>();
        
        // The right side is checked last, so its first row's key wins, but only whether some key
        // exists matters: it selects position pairing.
        if (leftRows.size() != 0 && leftRows != null && leftRows.get(0).getModelKey()!=null) 
        {
            modelKey = leftRows.get(0).getModelKey();
        }
        if (rightRows.size() != 0 && rightRows != null && rightRows.get(0).getModelKey()!=null) 
        {
            modelKey = rightRows.get(0).getModelKey();          
        }
        if (modelKey != null) {
            // The two lists have equal length here: a non-null key on a first row means sortData
            // built both lists from the union of keys.
            for (int i = 0; i < leftRows.size(); i++) {
                leftLinePairMap.put(i, i);
                rightLinePairMap.put(i, i);                
                RowDiff rowDiff = new RowDiff(i, i, 
                        convertModelToRow(leftRows.get(i)),
                        convertModelToRow(rightRows.get(i)));
                rowDiff.doDiff();
                this.rowDiffs.put(i + "_" + i, rowDiff);
            }
            doStatusInfo();            
        }
        else
        {
        	doSmartDiff();
        }
    }

    /**
     * 查找最佳的配对项
     */
    private void doSmartDiff() 
    {
        // Used when rows carry no model key. It scores every left-right pair by matching columns,
        // then pairs the highest scores first.
        List<List<Object>> leftRowObjs = new ArrayList<List<Object>>();
        List<List<Object>> rightRowObjs = new ArrayList<List<Object>>();
        
        int maxSize = leftSize > rightSize ? leftSize : rightSize;
        for(int i=0;i<maxSize;++i)
        {
        	if(i<leftSize)
        	{
               leftRowObjs.add(convertModelToRow(leftRows.get(i)));
            }
        	if(i<rightSize)
        	{
        		rightRowObjs.add(convertModelToRow(rightRows.get(i)));
        	}
        }
        
        List<FitDegreeObject> fitDegrees = new ArrayList<FitDegreeObject>();
        int index1, index2;//左右两两对比，计算每对行的拟合度
        // Scores every combination, e.g. 3 left and 4 right rows give 12 entries; rows of
        // different lengths score 0.
        for (index1 = 0; index1 < leftRowObjs.size(); index1++) {
            List<Object> row1 = leftRowObjs.get(index1);
            for (index2 = 0; index2 < rightRowObjs.size(); index2++) {
                List<Object> row2 = rightRowObjs.get(index2);
               
                long fitDegree = 0; 
                if (row1.size() != row2.size()) {
                    fitDegree = 0;
                    FitDegreeObject fdo = new FitDegreeObject(fitDegree, index1, index2);
                    fitDegrees.add(fdo);
                }
                else
                {               
	                for (int i = 0; i < row1.size(); i++) {
	                    Object leftCell = row1.get(i);
	                    Object rightCell = row2.get(i);
	                    // Each column that matches adds a MathUtil coefficient for its distance
	                    // from the last column, so the first column uses the largest argument and
	                    // the last column uses 0.
	                    long fitCoefficient = MathUtil.standardIncreasedSequence(row1.size() - 1 - i);// 标准增序列
	                    CellDiff cellDiff = new CellDiff(leftCell, rightCell);
	                    cellDiff.doDiff();
	                    if (cellDiff.getDiffType() == DiffObject.DiffType.SAME) 
	                    {
	                        fitDegree += fitCoefficient;
	                    }
	                }
                
	                FitDegreeObject fdo = new FitDegreeObject(fitDegree, index1, index2);
	                fitDegrees.add(fdo);	                
                }
            }
        }

        // Highest score first; Collections.sort is stable, so equal scores keep their generation
        // order, by lower left index and then by lower right index.
        Collections.sort(fitDegrees, new Comparator<FitDegreeObject>() {
            public int compare(FitDegreeObject s1, FitDegreeObject s2) {
                if (s1 == null && s2 == null)
                    return 0;

                if (s1 == null)
                    return -1;
                else if (s2 == null)
                    return 1;

                if (s1.degree > s2.degree)
                    return -1;
                else if (s1.degree < s2.degree)
                    return 1;
                return 0;
            }
        });
 
        // Greedy one-to-one matching takes a pair only when neither row is paired yet. Because
        // every combination is listed, even with score 0, it pairs min(left, right) rows and
        // leaves only the surplus of the longer side.
        for(int k=0; k<fitDegrees.size(); ++k)
        {
        	FitDegreeObject fdo = fitDegrees.get(k);
        	if(leftLinePairMap.containsKey(fdo.leftPos) == false && rightLinePairMap.containsKey(fdo.rightPos) == false)
        	{
               leftLinePairMap.put(fdo.leftPos, fdo.rightPos);            
               rightLinePairMap.put(fdo.rightPos, fdo.leftPos);
        	}
        }
        
        List<Integer> rightNoPairRowIndex = new ArrayList<Integer>();
        
        // Collects the surplus right rows in ascending order; the loop below gives them to
        // positions that have no left row.
        for(index1 = 0; index1 < rightRowObjs.size(); ++index1)
        {
        	if(rightLinePairMap.containsKey(index1) == false)
        	{
                rightNoPairRowIndex.add(index1);
            }
        }
         //左右可能有一方为null
        maxSize = leftSize > rightSize ? leftSize : rightSize;
        // Builds one RowDiff per index up to the longer side. Example: one left row paired with
        // right row 2 of 3 gives keys "0_2", "-1_0" and "-1_1", and a surplus left row i gives
        // "i_-1". getRowDiff rebuilds exactly these keys, because the pair maps give -1 for
        // unpaired rows.
        for(int i=0;i<maxSize;++i)
        {
        	int leftIndex=-1;
        	List<Object> leftRow=null;
        	List<Object> rightRow=null;
        	if(i<leftRowObjs.size())
        		leftRow=leftRowObjs.get(i);
        	
        	 Integer rightIndex = leftLinePairMap.get(i);
             if(null == rightIndex)
             {
             	 if(rightNoPairRowIndex.isEmpty())
             	 {
             		 rightIndex=-1;
             	 }
             	 else 
             	 {
             		 rightIndex = rightNoPairRowIndex.get(0);
                     rightNoPairRowIndex.remove(0);
                     rightRow=rightRowObjs.get(rightIndex);             		 
             	 }
             }
             // A right index in range with no left row marks an added row (leftIndex -1), while
             // rightIndex -1 marks a left row without a partner.
             if(rightIndex<rightSize && rightIndex>=0)
             {             
            	leftIndex=leftRow==null?-1:i;
            	rightRow=rightRowObjs.get(rightIndex);
             }
             else if(rightIndex<0)
             {
            	leftIndex=i;
             }
             
             RowDiff rowDiff=new RowDiff(leftIndex, rightIndex, leftRow, rightRow);
             rowDiff.doDiff();
             this.rowDiffs.put(leftIndex + "_" + rightIndex, rowDiff);
        }
        doStatusInfo();
    }

    /**
     * The original row counts decide first: both empty is SAME, only right filled is ADD, only
     * left filled is DEL, and unequal counts are MOD without checking rows (2 left, 3 right is
     * MOD). With equal counts, all SAME, all DEL or all ADD rows give that type and any mix gives
     * MOD.
     */
    private void doStatusInfo() {
    	if(leftSize==0 && rightSize==0)
    	{
    		diffType=DiffType.SAME;
    		return;
    	}    	
    	if(leftSize==0 && rightSize>0)
    	{
    		diffType=DiffType.ADD;
    		return;
    	}
    	if(leftSize>0 && rightSize==0)
    	{
    		diffType=DiffType.DEL;
    		return;
    	}
    	if(leftSize!=rightSize)
    	{
    		diffType=DiffType.MOD;
    		return;
    	}
    	
        // If ValidityUtil.isValid rejects the row diff map, the table counts as SAME.
        if (false == ValidityUtil.isValid(rowDiffs)) 
        {
            diffType = DiffType.SAME;
            return;
        }
        
        int sameCnt = 0;
        for (RowDiff rd : rowDiffs.values()) 
        {
            if (rd.getDiffType() == DiffType.SAME)
                ++sameCnt;
        }
        if (rowDiffs.size() == sameCnt) 
        {
            diffType = DiffType.SAME;
            return;
        }
        
        int delCnt = 0;
        for (RowDiff rd : rowDiffs.values()) 
        {
            if (rd.getDiffType() == DiffType.DEL)
                ++delCnt;
        }
        if (rowDiffs.size() == delCnt) 
        {
            diffType = DiffType.DEL;
            return;
        }
        int addCnt = 0;
        for (RowDiff rd : rowDiffs.values()) 
        {
            if (rd.getDiffType() == DiffType.ADD)
                ++addCnt;
        }
        if (rowDiffs.size() == addCnt) 
        {
            diffType = DiffType.ADD;
            return;
        }
        diffType = DiffType.MOD;
    }

    public DiffType getDiffType() {
        return diffType;
    }

    /**
     * Returns to UNKNOWN with empty rows and zero counts but leaves the pair maps, so doDiff must
     * run again before results are read.
     */
    public void reset() {
        diffType = DiffType.UNKNOWN;
        rowDiffs.clear();
        leftRows = new ArrayList<T>();
        rightRows = new ArrayList<T>();
        leftSize = 0;
        rightSize = 0;
        
    }
    
    /**
     * Holds the score of one left-right pairing in doSmartDiff; leftPos and rightPos index
     * leftRowObjs and rightRowObjs.
     */
    class FitDegreeObject    
    {    	
        private long degree;   // 拟合度   最高项    	
    	private int leftPos;   // 左项目 位移    	
    	private int rightPos;  // 右项目 位移    
    	
    	public FitDegreeObject(long degree, int leftPos, int rightPos)
    	{	          	
    		this.degree = degree;    
            this.leftPos = leftPos;    
            this.rightPos = rightPos;    
        }  
    	
    	@Override    
        public String toString() {    
    		
    		return "[" + degree + "," + leftPos+ "," + rightPos + "]";    
    	}   
    	
    } 
    
}
